/*
 * A frame image paired with its time in milliseconds and a list of annotations, all set by the
 * constructor.
 */
package com.lorromex;

import java.awt.image.BufferedImage;
import java.util.List;

public class FrameEntry {
  public BufferedImage image;
  public long timeMS;
  public List annotations;

  public FrameEntry(long timeMS, List annotations, BufferedImage image) {
    this.timeMS = timeMS;
    this.annotations = annotations;
    this.image = image;
  }
}
