package com.lorromex.display;

public interface ActionCallback
{

    /**
     * Called with the display item that triggered the action.
     */
    public default void onSource(DisplayItem displayitem) {}

    /**
     * The item calls handle. Implementers name their method handle, perform, onAction,
     * onTrigger or onSource: each default hands on to the next, so the one implemented runs.
     */
    public default void handle(DisplayItem item) { perform(item); }

    public default void perform(DisplayItem item) { onAction(item); }

    public default void onAction(DisplayItem item) { onTrigger(item); }

    public default void onTrigger(DisplayItem item) { onSource(item); }
}
