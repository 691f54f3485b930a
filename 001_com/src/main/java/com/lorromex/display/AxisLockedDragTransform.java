/*
 * Turns a drag point for a frame into an offset measured from where that frame would sit centred
 * in the capture frame's inner area. The centre comes from the top frame's location and width, the
 * border width and the left frame's height. The axis field decides which coordinates come from
 * that offset and which come from the incoming point.
 */
package com.lorromex.display;

import java.awt.Point;

class AxisLockedDragTransform implements PointTransform
{
    DraggableFrame target;
    DraggableFrame$ResizeRect$Axis axis;
    final CaptureFrame display;
    
    AxisLockedDragTransform(final CaptureFrame display, final DraggableFrame target) {
        // The public constructor leaves axis at ALL.
        this.axis = DraggableFrame$ResizeRect$Axis.ALL;
        this.display = display;
        this.target = target;
    }
    
    private AxisLockedDragTransform(final CaptureFrame display, final DraggableFrame target, final DraggableFrame$ResizeRect$Axis axis) {
        this.axis = DraggableFrame$ResizeRect$Axis.ALL;
        this.display = display;
        this.target = target;
        this.axis = axis;
    }
    
    public Point transform(Point location) {
        final Point windowLocation = this.target.getWindowLocation();
        final Point topLocation = this.display.top.getWindowLocation();
        // Example: top frame at (100, 50), 410 wide, border 5: inner width 400; a target 40 wide
        // centres at x = 100 + 5 + 200 - 20 = 285.
        final int innerWidth = this.display.top.getWindowWidth() - this.display.getBorderWidth() * 2;
        final int leftHeight = this.display.left.getWindowHeight();
        final int x = topLocation.x;
        final int y = topLocation.y;
        // Offset of the target from the centre of the frame; only the locked axis is taken from it
        final Point point = new Point(x + this.display.getBorderWidth() + innerWidth / 2 - this.target.getWindowWidth() / 2, y + this.display.getBorderWidth() + leftHeight / 2 - this.target.getWindowHeight() / 2);
        final Point location2 = new Point(windowLocation.x - point.x, windowLocation.y - point.y);
        // Case 1 keeps only the offset's x, case 2 keeps only its y, and the default branch
        // returns the full offset.
        switch (ResizeAxisSwitchMap.$SwitchMap$com$lorromex$display$DraggableFrame$ResizeRect$Axis[this.axis.ordinal()]) {
            case 1: {
                location = new Point(location2.x, location.y);
                break;
            }
            case 2: {
                location = new Point(location.x, location2.y);
                break;
            }
            default: {
                location = location2;
                break;
            }
        }
        return location;
    }
}
