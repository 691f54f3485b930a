/*
 * Clears the container's help flag when fired. While that flag is set, KeyShortcutHandler ignores
 * Escape.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpDismissListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    HelpDismissListener(AnnotationPlayImageContainer annotationPlayImageContainer) {
        container = annotationPlayImageContainer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        container.m_showingHelp = false;
    }
}
