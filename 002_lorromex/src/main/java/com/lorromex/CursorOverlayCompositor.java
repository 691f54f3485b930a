package com.lorromex;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Redraws the background over the dirty area, draws the overlay at its current position, then
 * writes the composite.
 */
class CursorOverlayCompositor implements Runnable {
    
    final Rectangle dirtyRect;
    final BufferedImage overlay;
    final OverlayOwner owner;
    
    CursorOverlayCompositor(OverlayOwner owner, Rectangle dirtyRect, BufferedImage overlay)
    {
        this.owner = owner;
        this.dirtyRect = dirtyRect;
        this.overlay = overlay;
    }

    public void run() {
        Graphics2D g = this.owner.encoder.getImage()
                .createGraphics();
        g.drawImage(this.owner.shadow, this.dirtyRect.x,
                this.dirtyRect.y, null);
        g.drawImage(this.overlay, this.owner.webCamArea.x,
                this.owner.webCamArea.y, null);
        g.dispose();
        this.owner.encoder.encodeFrame(
                this.owner.shadowRegions, true);
    }
}
