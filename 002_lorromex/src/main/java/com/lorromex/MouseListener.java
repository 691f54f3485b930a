package com.lorromex;

/**
 * Holder of the mouse button type passed to MouseEventListener; native button codes 1-3 map to
 * the constants in order.
 */
public class MouseListener {
    public enum Button {
        left, middle, right
    }
}
