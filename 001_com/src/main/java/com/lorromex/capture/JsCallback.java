/*
 * Callback taking an action string and the toolbar button it concerns.
 */
package com.lorromex.capture;

import com.lorromex.display.ToolbarButton;

public interface JsCallback {
    public void invoke(String action, ToolbarButton toolbarbutton);
}
