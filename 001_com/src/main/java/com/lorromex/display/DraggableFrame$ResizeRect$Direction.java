package com.lorromex.display;

/**
 * The edge or corner a resize is made from.
 */
enum DraggableFrame$ResizeRect$Direction {
    /**
     * Compass names for the edge or corner being dragged.
     */
    N,
    S,
    E,
    W,
    NE,
    NW,
    SE,
    SW
}
