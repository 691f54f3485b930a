/*
 * Filled once at class load: X's slot holds 1, Y's holds 2, and any other ordinal keeps 0.
 */
package com.lorromex.display;

/**
 * Ordinal lookup table used when switching over {@link DraggableFrame.ResizeRect.Axis}.
 */
class ResizeAxisSwitchMap {

    static final int[] $SwitchMap$com$lorromex$display$DraggableFrame$ResizeRect$Axis = new int[DraggableFrame$ResizeRect$Axis.values().length];

    static {
        // A constant missing at run time raises NoSuchFieldError, which is caught so the slot
        // stays 0 and loading goes on.
        try {
            $SwitchMap$com$lorromex$display$DraggableFrame$ResizeRect$Axis[DraggableFrame$ResizeRect$Axis.X.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorromex$display$DraggableFrame$ResizeRect$Axis[DraggableFrame$ResizeRect$Axis.Y.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
