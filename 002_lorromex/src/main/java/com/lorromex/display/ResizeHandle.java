package com.lorromex.display;

/**
 * Pairs a panel with a resize axis. constrained is false when the two-argument constructor is
 * used.
 */
class ResizeHandle
{

    com.lorromex.display.DraggableFrame.ResizeRect.Axis axis;
    ComponentPanel listener;
    boolean constrained;

    ResizeHandle(ComponentPanel l, com.lorromex.display.DraggableFrame.ResizeRect.Axis a)
    {
        listener = l;
        axis = a;
    }

    ResizeHandle(ComponentPanel componentpanel, com.lorromex.display.DraggableFrame.ResizeRect.Axis axis1, boolean flag)
    {
        listener = componentpanel;
        axis = axis1;
        constrained = flag;
    }
}
