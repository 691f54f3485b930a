package com.lorromex.capture;

import com.lorromex.PlayImageContainer;
import com.lorromex.display.DisplayItem;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hover and click on the playback's close button; a click released over it runs its action.
 */
class PlaybackMouseHandler extends MouseAdapter {
  final CaptureController controller;
  final PlayImageContainer container;

  PlaybackMouseHandler(CaptureController controller, PlayImageContainer container) {
    this.controller = controller;
    this.container = container;
  }

  private boolean isOver(DisplayItem close, MouseEvent e) {
    return close.getLocation() != null && close.getSize() != null
        && new Rectangle(close.getLocation(), close.getSize()).contains(e.getPoint());
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    DisplayItem close = controller.session.closeButton;
    if (close != null && close.isHovered() != isOver(close, e)) {
      close.setHovered(!close.isHovered());
      container.repaint();
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
    DisplayItem close = controller.session.closeButton;
    if (close != null && close.isHovered()) {
      close.setHovered(false);
      container.repaint();
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    DisplayItem close = controller.session.closeButton;
    if (close != null && isOver(close, e)) {
      close.setPressed(true);
      container.repaint();
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    DisplayItem close = controller.session.closeButton;
    if (close != null && close.isPressed()) {
      close.setPressed(false);
      container.repaint();
      if (isOver(close, e)) {
        close.activate();
      }
    }
  }
}
