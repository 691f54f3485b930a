package com.lorromex;

import java.awt.Graphics2D;

class OverlayRenderTask implements Runnable {
    final CapturedFrame overlay;
    final DragPopupResultHandler target;

    OverlayRenderTask(DragPopupResultHandler target, CapturedFrame overlay) {
        this.target = target;
        this.overlay = overlay;
	}

    @Override
    public void run() {
        // Draws the overlay onto the encoder's own image, so its pixel array changes in place
        // before encoding.
        Graphics2D graphics = target.encoder.getImage().createGraphics();
        target.overlay.draw(graphics, overlay, target.hints);
		graphics.dispose();

        // precomputed is true because the pixels are already in the image; only the listed regions
        // are re-converted.
        target.encoder.encodeFrame(target.frames, true);
        target.encoder.encodeFrame(target.pendingFrames, true);
    }
}
