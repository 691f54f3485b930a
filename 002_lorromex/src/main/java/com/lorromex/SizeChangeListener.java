package com.lorromex;

/**
 * Told when a PlayImageContainer has been resized.
 */
public interface SizeChangeListener {
    void onResize();
}
