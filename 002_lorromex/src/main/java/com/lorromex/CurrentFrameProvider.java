package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * The frame an OverlayFrameSource is handing on, as the overlay sees it.
 */
class CurrentFrameProvider implements PlaybackFrame {
    final OverlayFrameSource owner;

    CurrentFrameProvider(OverlayFrameSource owner) {
        this.owner = owner;
    }

    public BufferedImage getImage() {
        return (BufferedImage) this.owner.current.getImage();
    }
}
