/*
 * Holds a resize handle's panel, its axis and whether resizing along that axis is constrained; the
 * two-argument constructor leaves constrained false.
 */
package com.lorromex.display;

class ResizeHandle
{

    DraggableFrame$ResizeRect$Axis axis;
    ComponentPanel listener;
    boolean constrained;

    ResizeHandle(ComponentPanel l, DraggableFrame$ResizeRect$Axis a)
    {
        listener = l;
        axis = a;
    }

    ResizeHandle(ComponentPanel componentpanel, DraggableFrame$ResizeRect$Axis axis1, boolean flag)
    {
        listener = componentpanel;
        axis = axis1;
        constrained = flag;
    }
}
