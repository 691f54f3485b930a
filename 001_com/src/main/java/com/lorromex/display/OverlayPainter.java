/*
 * Decorator that draws the overlay's middle image at the button's origin only while the display's
 * webCamIndex is -1.
 */
package com.lorromex.display;

import java.awt.Graphics;

class OverlayPainter implements ItemDecorator {
  final FrameSkin overlay;
  final ControlBar display;

  OverlayPainter(ControlBar display, FrameSkin overlay) {
    this.display = display;
    this.overlay = overlay;
  }

  @Override
  public void decorate(ToolbarButton view, Graphics graphics) {
    if (display.webCamIndex == -1) {
      graphics.drawImage(overlay.getMiddle(), 0, 0, null);
    }
  }
}
