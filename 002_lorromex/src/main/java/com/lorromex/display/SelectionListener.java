/*
 * Receives select and deselect notifications for a display item with a string.
 */
package com.lorromex.display;

public interface SelectionListener
{

    public abstract void onSelect(DisplayItem displayitem, String s);

    public abstract void onDeselect(DisplayItem displayitem, String s);
}
