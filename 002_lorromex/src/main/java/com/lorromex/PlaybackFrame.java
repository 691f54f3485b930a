package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * The frame an overlay draws on (PlaybackSource2.writeFrame).
 */
public interface PlaybackFrame {
    BufferedImage getImage();
}
