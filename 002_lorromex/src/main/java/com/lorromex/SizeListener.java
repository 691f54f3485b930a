/*
 * Callback told a new width and height on each resize.
 */
package com.lorromex;

public interface SizeListener {
    public void onResize(int w, int h);
}
