/*
 * Callback that draws one display item onto a given graphics context.
 */
package com.lorromex.display;

import java.awt.Graphics;

public interface ItemPainter {
    void paint(DisplayItem item, Graphics graphics);
}
