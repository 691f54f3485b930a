/*
 * Callback invoked with the display item whose action fired.
 */
package com.lorromex.display;

public interface ActionCallback
{

    public abstract void handle(DisplayItem displayitem);
}
