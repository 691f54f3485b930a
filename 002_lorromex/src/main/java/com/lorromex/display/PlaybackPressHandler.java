/*
 * Moves the webcam preview out of the way while a panel is shown. onShow sets pressed, saves the
 * window's location (null if the window was hidden) and hides it. Only after such an onShow does
 * onHide ask computePlacement for a spot near the saved point and show the window there. Both
 * handlers do nothing while the window is closing.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Point;

class PlaybackPressHandler extends WindowEventAdapter {
  Point pressPoint;
  boolean pressed;
  final WebcamPreviewWindow owner;

  PlaybackPressHandler(WebcamPreviewWindow owner) {
    this.owner = owner; 
  }

  @Override
  public void onShow(ComponentPanel panel, boolean fullscreen) {
    if(owner.closing) return;

    pressed = true;
    pressPoint = owner.isVisible() ? owner.getLocation() : null;
    owner.setVisible(false);
  }

  @Override
  public void onHide(ComponentPanel panel, boolean fullscreen) {
    if(owner.closing) return;
    if(!pressed) return;

    pressed = false;
    Point pt = WebcamPreviewWindow.computePlacement(owner, owner.source, new Dimension(owner.getWidth(), owner.getHeight()), pressPoint, 50);
    // The window is moved only when the new point differs from the saved one.
    if(pt != null && (pressPoint == null || !pt.equals(pressPoint)))
      owner.setLocation(pt);
    
    // A null placement leaves the window hidden.
    if(pt != null) {
      owner.setVisible(true);
    }
  }
}
