/*
 * Maps one point to another point.
 */
package com.lorromex.display;

import java.awt.Point;

interface PointTransform
{
    Point transform(Point p);
}
