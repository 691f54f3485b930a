package com.lorromex.capture;

import com.lorromex.PlayImageContainer;
import com.lorromex.display.DisplayItem;

import java.awt.Graphics;
import java.awt.Point;

/**
 * The image container of a capture's playback: the played frames, with the skin's close button
 * (when it has one) in the top right corner.
 */
class CapturePlayImageContainer extends PlayImageContainer {
  final CaptureController controller;

  CapturePlayImageContainer(CaptureController controller) {
    this.controller = controller;
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    DisplayItem close = controller.session.closeButton;
    if (close != null && close.getSize() != null) {
      close.setLocation(new Point(getWidth() - close.getSize().width, 0));
      close.paint(g);
    }
  }
}
