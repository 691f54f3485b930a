/*
 * Forces a full redraw: marks the container for full drawing, re-renders it off-screen, then
 * paints it.
 */
package com.lorromex;

class RepaintTask implements Runnable {
  final PlayImageContainer container;
  RepaintTask(PlayImageContainer container) {
    this.container = container;
  }

  public void run() {
    container.m_needsFullDraw = true;
    container.renderOffScreen();
    container.paint(container.getGraphics());
  }
}
