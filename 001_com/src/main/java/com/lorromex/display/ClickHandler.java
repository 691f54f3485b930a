/*
 * Callback handed the toolbar button whose position changed; the drag handlers implement it.
 */
package com.lorromex.display;

public interface ClickHandler {
    void onValue(final ToolbarButton button);
}
