package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * ImageFrame subtype with no added behavior.
 */
public class ImageFrame2 extends ImageFrame
{
  public ImageFrame2(BufferedImage image, long position)
  {
    super(image, position);
  }
}
