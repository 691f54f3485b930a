/*
 * Declares one callback handed a dirty region as a Rectangle.
 */
package com.lorromex;

import java.awt.Rectangle;

public interface RegionListener {
    void onDirtyRegion(Rectangle r);
}
