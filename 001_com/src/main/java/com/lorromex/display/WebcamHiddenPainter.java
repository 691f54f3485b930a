/*
 * Paints a hidden-playback notice straight onto the webcam preview canvas: a 70% opaque black
 * layer over the frame, white bold text near the bottom left, and a one-pixel white border.
 */
package com.lorromex.display;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class WebcamHiddenPainter implements Runnable
{
    final WebcamPreviewFrame webcamView;

    WebcamHiddenPainter(WebcamPreviewFrame webcamView)
    {
        this.webcamView = webcamView;
    }

    @Override
    public void run()
    {
        Graphics2D g = (Graphics2D) webcamView.getCanvas().getGraphics();

        // getGraphics returns null for a canvas that is not displayable; nothing is drawn then.
        if (g == null)
        {
            return;
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The composite is saved and restored so only the fill is translucent, while the text and
        // border draw with the original.
        Composite c = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, webcamView.getFrameWidth(), webcamView.getFrameHeight());
        g.setComposite(c);
        g.setColor(Color.WHITE);
        g.setFont(new Font("Arial", Font.BOLD, 14));
        g.drawString("Webcam Playback Hidden", 10, webcamView.getFrameHeight() - 10);
        // Width and height minus one keep the border's right and bottom edges inside the frame.
        g.drawRect(0, 0, webcamView.getFrameWidth() - 1, webcamView.getFrameHeight() - 1);
    }
}
