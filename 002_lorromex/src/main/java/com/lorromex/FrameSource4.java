package com.lorromex;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Decodes the images of a frame file, one frame at a time.
 */
public interface FrameSource4 {
    BufferedImage grabImage() throws IOException;

    void flush() throws IOException;

    List getPendingFrames() throws IOException;

    BufferedImage getLastImage();

    void close();

    void reset();
}
