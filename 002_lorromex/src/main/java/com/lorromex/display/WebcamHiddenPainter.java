/*
 * Draws a "Webcam Playback Hidden" notice straight onto the preview window's Graphics. It lays a
 * 70%-opaque black wash over the whole window, then draws white bold text near the bottom-left and
 * a one-pixel white border. Because it paints through getGraphics, the notice lasts only until the
 * window next repaints.
 */
package com.lorromex.display;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class WebcamHiddenPainter implements Runnable {
  final WebcamPreviewWindow display;

  WebcamHiddenPainter(WebcamPreviewWindow display) {
    this.display = display;
  }

  public void run() {
    Graphics2D g2 = (Graphics2D)display.getWindow().getGraphics();
    // With no Graphics available, nothing is drawn.
    if(g2 == null)
      return;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Composite oldComposite = g2.getComposite();
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f));
    g2.setColor(Color.BLACK);
    g2.fillRect(0,0, display.getWidth(), display.getHeight());
    // The previous composite is restored so the text and border are drawn fully opaque.
    g2.setComposite(oldComposite);
    g2.setColor(Color.WHITE);
    g2.setFont(new Font("Arial", Font.BOLD, 14));
    g2.drawString("Webcam Playback Hidden", 10, display.getHeight() - 10);
    // drawRect covers width + 1 pixels, so subtracting one keeps the border inside the window.
    g2.drawRect(0, 0, display.getWidth() - 1, display.getHeight() - 1);
  }
}
