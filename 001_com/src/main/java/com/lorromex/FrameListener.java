package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * Callback when frames are read.
 */
public interface FrameListener {
    /**
     * Called with each frame read and a frame count.
     */
    void onFrame(BufferedImage frame, int numFrames);
}
