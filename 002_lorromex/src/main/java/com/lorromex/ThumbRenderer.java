/*
 * Runnable that draws the owner's caption onto its encoder's current image at the owner's size,
 * then asks the encoder to encode the caption regions with a true flag.
 */
package com.lorromex;

import java.awt.Graphics2D;

class ThumbRenderer implements Runnable {
    final OverlayOwner owner;

    ThumbRenderer(OverlayOwner owner) {
        this.owner = owner;
    }

    public void run() {
        Graphics2D g2 = owner.encoder.getImage().createGraphics();

        owner.drawCaption(g2, owner.size.width, owner.size.height,
                owner.caption);

        g2.dispose();

        owner.encoder.encodeFrame(owner.captionRegions, true);
    }
}
