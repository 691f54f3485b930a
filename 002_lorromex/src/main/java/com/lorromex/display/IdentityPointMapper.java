/*
 * Point mapper that returns each input point itself, unchanged and uncopied, so callers share the
 * same Point object.
 */
package com.lorromex.display;

import java.awt.Point;

class IdentityPointMapper implements PointMapper
{
    final ResizeRectController controller;

    IdentityPointMapper(ResizeRectController controller)
    {
        this.controller = controller;
    }

    public Point map(Point p)
    {
        return p;
    }
}
