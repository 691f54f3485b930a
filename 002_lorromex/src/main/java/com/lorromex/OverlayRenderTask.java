/*
 * Draws the overlay onto the encoder's image through the target's effects at the target's
 * position, then encodes the pointer and key region lists with the second argument set to true.
 */
package com.lorromex;

import java.awt.Graphics2D;

class OverlayRenderTask implements Runnable {
    final CapturedFrame overlay;
    final OverlayOwner target;

    OverlayRenderTask(OverlayOwner target, CapturedFrame overlay) {
        this.target = target;
        this.overlay = overlay;
	}

    @Override
    public void run() {
        Graphics2D graphics = target.encoder.getImage().createGraphics();
        target.effects.draw(graphics, overlay, target.positionMs);
		// The graphics context is released before encoding so nothing more is drawn into the
		// image.
		graphics.dispose();

        target.encoder.encodeFrame(target.pointerRegions, true);
        target.encoder.encodeFrame(target.keyRegions, true);
    }
}
