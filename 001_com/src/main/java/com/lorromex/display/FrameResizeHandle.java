/*
 * Holds a DraggableFrame, the axis a resize is limited to and the point transform used for it; the
 * two-argument constructor supplies a DefaultMouseHandler built around this handle.
 */
package com.lorromex.display;

class FrameResizeHandle {
    DraggableFrame frame;
    DraggableFrame$ResizeRect$Axis axis;
    PointTransform handler;

    FrameResizeHandle(DraggableFrame frame, DraggableFrame$ResizeRect$Axis axis, PointTransform handler) {
        this.frame = frame;
        this.axis = axis;
        this.handler = handler;
    }

    FrameResizeHandle(DraggableFrame frame, DraggableFrame$ResizeRect$Axis axis) {
        this.frame = frame;
        this.axis = axis;
        this.handler = new DefaultMouseHandler(this);
    }

}
