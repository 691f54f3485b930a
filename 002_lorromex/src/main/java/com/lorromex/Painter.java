/*
 * Declares one callback that draws onto a supplied Graphics2D.
 */
package com.lorromex;

import java.awt.Graphics2D;

public interface Painter {
    void paint(Graphics2D g2);
}
