/*
 * Moves keyboard focus through the components list in order, wrapping from last to first and from
 * first to last. It picks a default that favors the first empty text field.
 */
package com.lorromex.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

import javax.swing.text.JTextComponent;

// Focus traversal in the order of a list of components, wrapping around at both ends
final class ListFocusTraversalPolicy extends FocusTraversalPolicy {
    List components;

    public Component getComponentAfter(Container container, Component component) {
        // A component not in the list gives idx -1, so the component after it is the first one.
        int idx = components.indexOf(component);
        return (Component) components.get(idx == components.size() - 1 ? 0 : idx + 1);
    }

    public Component getComponentBefore(Container container, Component component) {
        int idx = components.indexOf(component);
        return (Component) components.get(idx == 0 ? components.size() - 1 : idx - 1);
    }

    public Component getFirstComponent(Container container) {
        return (Component) components.get(0);
    }

    public Component getLastComponent(Container container) {
        return (Component) components.get(components.size() - 1);
    }

    /**
     * Walks all but the last component and stops at the first one that is not a text component or
     * is an empty text component. For example, [filled field, empty field, button] yields the
     * empty field. If every earlier field is filled, the loop ends on the last component.
     */
    public Component getDefaultComponent(Container container) {
        int i;
        for (i = 0; i < components.size() - 1; i++) {
            if (components.get(i) instanceof JTextComponent) {
                if(((JTextComponent) components.get(i)).getText().length() == 0) {
                    break;
                }
            } else {
                break;
            }
        }
        if (i == components.size()) {
            i = 0;
        }
        return (Component) components.get(i);
    }
}
