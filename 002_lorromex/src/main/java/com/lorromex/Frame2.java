package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * A timed frame holding an image.
 */
public interface Frame2 extends TimedFrame {
    BufferedImage getImage2();

    Frame2 copyWithImage(BufferedImage image, long ms);

    Frame2 withPosition(long ms);

    Frame2 withCursor(Object cursor, long ms);
}
