package com.lorromex;

import java.awt.Rectangle;

/**
 * Told which area of a frame an overlay is about to draw over, so those pixels can be put back.
 */
public interface RepaintRegionSink {
    void collectDirtyRect(Rectangle bounds);
}
