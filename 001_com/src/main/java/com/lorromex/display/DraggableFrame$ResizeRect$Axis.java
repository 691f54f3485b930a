package com.lorromex.display;

/**
 * The axes a resize can be limited to.
 */
enum DraggableFrame$ResizeRect$Axis {
    /**
     * ALL resizes both axes; X and Y limit it to one.
     */
    ALL,
    Y,
    X;
}
