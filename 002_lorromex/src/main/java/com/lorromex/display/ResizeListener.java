/*
 * Callback that receives the new size after something is resized.
 */
package com.lorromex.display;

import java.awt.Dimension;

public interface ResizeListener {
    void onResize(Dimension size);
}
