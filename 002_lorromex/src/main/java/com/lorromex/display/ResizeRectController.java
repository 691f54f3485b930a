/*
 * Groups a panel, an axis and a point mapper; when no mapper is given, an IdentityPointMapper
 * built around this controller is used.
 */
package com.lorromex.display;

class ResizeRectController {

    ComponentPanel frame;
    DraggableFrame$ResizeRect$Axis axis;
    PointMapper listener;

    ResizeRectController(ComponentPanel frame, DraggableFrame$ResizeRect$Axis axis, PointMapper mapper) {
        this.frame = frame;
        this.axis = axis;
        this.listener = mapper;
    }

    ResizeRectController(ComponentPanel frame, DraggableFrame$ResizeRect$Axis axis) {
        this.frame = frame;
        this.axis = axis;
        // frame and axis are already set when this is handed to the mapper.
        this.listener = new IdentityPointMapper(this);
    }

}
