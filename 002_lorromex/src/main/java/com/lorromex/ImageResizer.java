package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * Produces an image at the given dimensions.
 */
public interface ImageResizer {

    BufferedImage resize(BufferedImage image, int width, int height);

}
