/*
 * Writes images one call at a time, with a force flag, until closed.
 */
package com.lorromex;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface FrameWriter {
  boolean write(BufferedImage image, boolean force) throws IOException;

  void close();
}
