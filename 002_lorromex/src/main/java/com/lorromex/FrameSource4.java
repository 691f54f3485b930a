package com.lorromex;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Source of captured screen images.
 */
public interface FrameSource4 {
    BufferedImage grabImage() throws IOException;

    List getPendingFrames() throws IOException;

    BufferedImage getLastImage();

    void reset();

    void flush() throws IOException;

    void close();
}
