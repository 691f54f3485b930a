package com.lorromex;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Snapshots pixel rows inside each dirty rectangle as slices of the pending image.
 */
class DirtyRectCollector implements RepaintRegionSink {
    
    final OverlayFrameSource owner;

    DirtyRectCollector(OverlayFrameSource owner) {
        this.owner = owner;
    }

    @Override
    public void collectDirtyRect(Rectangle bounds) {
        if (bounds.isEmpty())
            return;
        // The first dirty rectangle latches the grabber's last image; later ones reuse it until
        // pendingImage is cleared.
        if (this.owner.pendingImage == null) {
            this.owner.pendingImage = (BufferedImage) this.owner.current
                    .getImage();
        }
        int[] source = ((DataBufferInt) this.owner.pendingImage.getRaster()
                .getDataBuffer()).getData();
        for (int y = bounds.y; y < bounds.y + bounds.height; y++) {
            // Index of the rectangle's first pixel in that row of the flat pixel array.
            int index = (y * this.owner.pendingImage.getWidth()) + bounds.x;
            if (index <= source.length && index >= 0) {
                // Clamped to the array end, so a row running past the image copies only what
                // exists.
                int max = Math.min(index + bounds.width, source.length);
                int[] pixels = new int[bounds.width];
                System.arraycopy(source, index, pixels, 0, max - index);
                this.owner.pendingShapes.add(new BufferSlice(index, max,
                        pixels, 0, false));
            }
        }
    }
}
