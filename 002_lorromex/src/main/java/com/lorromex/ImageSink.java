package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * Accepts an image; forceFull requests a complete frame.
 */
public interface ImageSink {

    void accept(BufferedImage img, boolean forceFull);

}
