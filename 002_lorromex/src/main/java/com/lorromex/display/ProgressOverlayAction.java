/*
 * Image sink that, while playback is paused, draws a white time label on the bottom edge of the
 * frame image and routes mouse events on the image container to that label. Each call first undoes
 * the previous call's work. It restores the saved background when asked, removes the old mouse
 * listener and clears owner.spareRect, so at most one label and one listener exist at a time.
 */
package com.lorromex.display;

import com.lorromex.ImageSink;
import com.lorromex.common.FormUtils;
import com.lorromex.common.ImageUtils;
import java.awt.event.MouseAdapter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

class ProgressOverlayAction
    implements ImageSink
{

    final PlayerControls owner;
    /**
     * The pixels under the last label, kept so that a later call with restore set can paint them
     * back.
     */
    BufferedImage savedBackground;
    MouseAdapter mouseListener;

    ProgressOverlayAction(PlayerControls playercontrols)
    {
        owner = playercontrols;
    }

    public void accept(BufferedImage img, boolean restore)
    {
        if (img == null)
            return;
        Graphics2D g2d = (Graphics2D)img.getGraphics();
        if (g2d == null)
            return;
        // Restoring needs both the saved pixels and the rectangle they came from.
        if (restore && savedBackground != null && owner.spareRect != null)
        {
            g2d.drawImage(savedBackground, owner.spareRect.x, owner.spareRect.y, null);
            savedBackground = null;
        }
        if (mouseListener != null)
        {
            owner.imageContainer.removeMouseListener(mouseListener);
            owner.imageContainer.removeMouseMotionListener(mouseListener);
            mouseListener = null;
        }
        owner.spareRect = null;
        // Outside pause the previous label is already cleared and nothing new is drawn.
        if (owner.settings.getState() != com.lorromex.display.ScreencastFrameDisplay.State.pause)
            return;
        String text = PlayerControls.formatTimeText(owner, owner.currentMS, true);
        int padding = 5;
        int shadowWidth = 3;
        Font font = new Font("arial", 1, 12);
        FontMetrics metrics = g2d.getFontMetrics(font);
        // Example: text 60 pixels wide gives 60 + 5*2 + 3 = 73 pixels; the pane is 27 pixels high.
        int width = metrics.stringWidth(text) + padding * 2 + shadowWidth;
        JTextPane pane = new JTextPane();
        pane.setSize(width, 27);
        FormUtils.setHtmlTextWithFont(pane, (new StringBuilder()).append("<div style=\"padding:").append(padding).append("px; font-weight:bold;\">").append(text).append("</div>").toString(), font);
        // The label is centred on nudgeX, clamped so its left edge is not below 0, and sits on the
        // bottom edge of the image.
        owner.spareRect = new Rectangle(Math.max(0, owner.nudgeX - pane.getWidth() / 2), img.getHeight() - pane.getHeight(), pane.getWidth(), pane.getHeight());
        savedBackground = null;
        try
        {
            // A failed crop leaves savedBackground null, so the next restore is skipped.
            savedBackground = ImageUtils.cropImage(img, owner.spareRect.x, owner.spareRect.y, owner.spareRect.width, owner.spareRect.height);
        }
        catch (Exception e) { }
        Composite originalComposite = g2d.getComposite();
        // Rule 3 is SRC_OVER, so the white box is painted at 90% opacity.
        g2d.setComposite(AlphaComposite.getInstance(3, 0.9F));
        g2d.setColor(Color.WHITE);
        g2d.fillRect(owner.spareRect.x, owner.spareRect.y, owner.spareRect.width, owner.spareRect.height);
        g2d.setComposite(originalComposite);
        g2d.setColor(new Color(0x222222));
        g2d.drawRect(owner.spareRect.x, owner.spareRect.y, owner.spareRect.width - 1, owner.spareRect.height);
        // Translating makes the pane paint at the label's origin; the translation stays on this
        // graphics object.
        g2d.translate(owner.spareRect.x, owner.spareRect.y);
        pane.paint(g2d);
        // The forwarder receives this action and the pane. It is registered for both clicks and
        // motion and is removed on the next call.
        mouseListener = new HtmlPaneMouseForwarder(this, pane);
        owner.imageContainer.addMouseListener(mouseListener);
        owner.imageContainer.addMouseMotionListener(mouseListener);
    }

}
