/*
 * Identity point transform for a resize handle: returns the given point unchanged.
 */
package com.lorromex.display;

import java.awt.Point;

class DefaultMouseHandler implements PointTransform {
    final FrameResizeHandle handle;

    DefaultMouseHandler(final FrameResizeHandle handle) {
        this.handle = handle;
    }

    public Point transform(final Point point) {
        return point;
    }
}
