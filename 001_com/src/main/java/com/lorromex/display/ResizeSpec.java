/*
 * Holds a DraggableFrame, the axis a resize is limited to and whether it runs reversed; the
 * two-argument constructor leaves reversed false.
 */
package com.lorromex.display;

class ResizeSpec {
    DraggableFrame frame;
    DraggableFrame$ResizeRect$Axis axis;
    boolean reversed;

    ResizeSpec(DraggableFrame frame, DraggableFrame$ResizeRect$Axis axis) {
        this.frame = frame;
        this.axis = axis;
    }

    ResizeSpec(DraggableFrame frame, DraggableFrame$ResizeRect$Axis axis, boolean reversed) {
        this.frame = frame;
        this.axis = axis;
        this.reversed = reversed;
    }

}
