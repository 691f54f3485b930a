/*
 * Paints the inherited image and, when the owner's session has an overlay and its display is
 * paused, draws that overlay inside the lower-left corner.
 */
package com.lorromex.capture;

import com.lorromex.PlayImageContainer;
import com.lorromex.display.ScreencastFrameDisplay;

import java.awt.Graphics;

class PauseOverlayContainer extends PlayImageContainer {

  final CaptureController owner;

  PauseOverlayContainer(CaptureController owner) {
    this.owner = owner;
  }

  @Override
  public void paint(Graphics g) {
    if (g == null) {
      return;
    }
    super.paint(g);
    // While paused, draw the overlay anchored at the bottom-left corner
    if (owner.session.overlay != null) {
      if (owner.session.display.getState() == ScreencastFrameDisplay.State.pause) {
        final int x = 10;
        // This leaves a 10-pixel bottom margin: in a 300-pixel-high container with a 40-pixel
        // icon, y = 300 - 40 - 10 = 250.
        final int y = getHeight() - owner.session.overlay.getIcon().getImage().getHeight(null) - 10;
        // The translation is undone after drawing so later painting on g is not offset.
        g.translate(x, y);
        owner.session.overlay.draw(g);
        g.translate(-x, -y);
      }
    }
  }
}
