/*
 * Builds animation marks for the in-between frames of a move from one rectangle to another.
 * computeMarks traces two integer lines with the Bresenham routine, one for the top-left corner
 * and one for the bottom-right corner. It then samples both lines at each keyframe and rebuilds a
 * rectangle from the two sampled corners.
 */
package com.lorromex.common;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Interpolates marks between two bounds.
 * 
 * @see MarkPositions
 */
public class MarkInterpolator {
    /**
     * Returns interpolated marks between the start and end bounds.
     * 
     * @param start The starting bounds.
     * @param end The ending bounds.
     * @param totalFrames Number of frames in between the two states.
     * @param frameInterval Keyframe interval, we will only have marks every keyframe. 
     */
    public static MarkPositions computeMarks(Rectangle start, Rectangle end, int totalFrames, int frameInterval) {
        MarkPositions state = MarkPositions.create();
        int xDelta = end.x - start.x;
        int yDelta = end.y - start.y;
        int widthDelta = end.width - start.width;
        int heightDelta = end.height - start.height;
        if (xDelta == 0 && yDelta == 0 && widthDelta == 0 && heightDelta == 0) {
            return state;
        }
        // Rounds totalFrames down to a multiple of frameInterval. For example, 10 frames with
        // interval 3 become 9, giving marks at frames 3 and 6 only; frame 0 and the final frame
        // get no mark. With 2 frames and interval 3 the total rounds to 0 and the result is empty.
        totalFrames = (totalFrames / frameInterval) * frameInterval;
        if (totalFrames < frameInterval) {
            return state;
        }
        List startPoints = new ArrayList();
        addLinePoints(startPoints, start.x, start.y, end.x, end.y);
        List endPoints = new ArrayList();
        addLinePoints(endPoints, start.x + start.width, start.y + start.height, end.x + end.width, end.y + end.height);
        for (int i = frameInterval; i < totalFrames; i += frameInterval) {
            // Maps the frame to a point by proportion: with 9 total frames and 20 traced points,
            // frame 3 takes point 3*20/9 = 6. Since i stays below totalFrames, the index stays
            // below the list size.
            Point beginPoint = (Point) startPoints.get((i * startPoints.size()) / totalFrames);
            Point endPoint = (Point) endPoints.get((i * endPoints.size()) / totalFrames);
            // Width and height are the distance between the two sampled corners, so each edge of
            // the rectangle moves along its own line.
            Rectangle intermediateBounds = new Rectangle(beginPoint.x, beginPoint.y, endPoint.x - beginPoint.x, endPoint.y - beginPoint.y);
            state.addMark(new MarkPositions.Mark(i, 0L, intermediateBounds));
        }
        return state;
    }

    /**
     * Calculate the interpolated x,y points along a line (via bresenham).
     */
    private static void addLinePoints(List points, int x1, int y1, int x2, int y2) {
        int x = x1;
        int y = y1;
        int error = 0;
        int dx = x2 - x1;
        int dy = y2 - y1;
        int stepX = 1;
        int stepY = 1;
        if (dx < 0) {
            stepX = -1;
            dx = -dx;
        }
        if (dy < 0) {
            stepY = -1;
            dy = -dy;
        }
        // Chooses the major axis. When the line is at least as wide as tall, x steps on every
        // point and y steps only when the accumulated error passes dx, giving dx+1 points; the
        // other branch swaps the roles of x and y.
        if (dy <= dx) {
            int twoDx = 2 * dx;
            int twoDy = 2 * dy;
            while (true) {
                points.add(new Point(x, y));
                if (x == x2) {
                    return;
                }
                x += stepX;
                error += twoDy;
                if (error > dx) {
                    y += stepY;
                    error -= twoDx;
                }
            }
        }
        int twoDy = 2 * dy;
        int twoDx = 2 * dx;
        while (true) {
            points.add(new Point(x, y));
            if (y == y2) {
                break;
            }
            y += stepY;
            error += twoDx;
            if (error > dy) {
                x += stepX;
                error -= twoDy;
            }
        }
    }
}
