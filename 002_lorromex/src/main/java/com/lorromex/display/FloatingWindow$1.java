/*
 * Content panel of a floating window that paints, in order, the owner's background image set inset
 * by the arrow margin, the arrow image at its computed point, then the child components through an
 * offscreen buffer. It reads the arrow image, point, margin, hide flag and background opacity from
 * the owning window, whose computeLocation sets the arrow fields.
 */
package com.lorromex.display;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class FloatingWindow$1 extends JPanel
{
    BufferedImage img;
    final ImageSet background;
    final FloatingWindow owner;

    FloatingWindow$1(FloatingWindow owner, ImageSet background)
    {
        super();
        this.owner = owner;
        this.background = background;
    }

    public void paint(Graphics g)
    {
        // A background opacity other than 1 stays set on g through the arrow drawing and is reset
        // before the children paint.
        if(owner.m_backgroundOpacity != 1.0D)
        {
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(3, this.owner.m_backgroundOpacity));
        }

        if(this.background != null)
        {
            // The inner size leaves the arrow margin free on every side, e.g. a 200x100 panel with
            // margin 8 gives a 184x84 background drawn at (8, 8).
            int width = this.getWidth() - 2 * this.owner.m_arrowMargin;
            int height = this.getHeight() - 2 * this.owner.m_arrowMargin;
            // the background is cached until the panel size changes
            if(this.img == null || this.img.getWidth(null) != width || this.img.getHeight(null) != height)
            {
                this.img = new BufferedImage(width, height, 2);
                this.background.paintFrame(this.img.getGraphics(), 0, 0, width, height);
            }

            g.drawImage(this.img, this.owner.m_arrowMargin, this.owner.m_arrowMargin, null);
        }

        if(FloatingWindow$1.this.owner.m_arrowDraw != null && !FloatingWindow$1.this.owner.m_hideArrow)
        {
            Graphics2D g2d = (Graphics2D) g;
            Composite oldComposite = g2d.getComposite();
            // clear the area under the arrow before drawing it
            g2d.setComposite(AlphaComposite.getInstance(1, 0.0F));
            g2d.setColor(new Color(0, 0, 0, 0));
            g2d.fillRect(FloatingWindow$1.this.owner.m_arrowDrawPt.x, FloatingWindow$1.this.owner.m_arrowDrawPt.y, FloatingWindow$1.this.owner.m_arrowDraw.getWidth(null), FloatingWindow$1.this.owner.m_arrowDraw.getHeight(null));
            g2d.setComposite(oldComposite);
            g.drawImage(FloatingWindow$1.this.owner.m_arrowDraw, FloatingWindow$1.this.owner.m_arrowDrawPt.x, FloatingWindow$1.this.owner.m_arrowDrawPt.y, null);
        }

        if(FloatingWindow$1.this.owner.m_backgroundOpacity != 1.0D)
        {
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(3, 1.0F));
        }

        // Children paint into a new panel-sized buffer that is then drawn onto g in one call, at
        // full alpha after the reset above.
        BufferedImage buffer = new BufferedImage(this.getWidth(), this.getHeight(), 2);
        super.paint(buffer.getGraphics());
        g.drawImage(buffer, 0, 0, null);
    }
}
