package com.lorromex.common;

import java.awt.Rectangle;

// a scale together with the bounds it applies to
public class ZoomState {
    /**
     * Scale that goes with the bounds below.
     */
    public float scale;
    public Rectangle bounds;
}
