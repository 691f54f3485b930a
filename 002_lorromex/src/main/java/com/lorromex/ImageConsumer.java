package com.lorromex;

import java.awt.image.BufferedImage;

public interface ImageConsumer
{
  /**
   * Receives an image together with a scan line index.
   */
  void accept(BufferedImage image, int scanLine);
}
