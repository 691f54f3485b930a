/*
 * Callback taking a string value and the toolbar button it concerns; it has the same shape as
 * JsCallback.
 */
package com.lorromex.capture;

import com.lorromex.display.ToolbarButton;

public interface ValueCallback {
    public void invoke(String s, ToolbarButton toolbarbutton);
}
