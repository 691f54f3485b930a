/*
 * After each resize of the annotation play container, reloads its current image, rebuilds its
 * off-screen buffer and paints at once, so the shown picture matches the new size.
 */
package com.lorromex.capture;

import com.lorromex.common.Logger;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeReplayListener extends ComponentAdapter {

  final AnnotationPlayImageContainer container;

  ResizeReplayListener(AnnotationPlayImageContainer container_) {
    container = container_;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    Logger.info("Replaying image after resize.");
    container.setImage(container.m_currentImage);
    container.refreshOffScreen();
    // Paints straight through getGraphics rather than waiting for a queued repaint.
    container.paint(container.getGraphics());
  }
}
