/*
 * While webCamIndex is -1, the item is made opaque and the set's centre image is drawn at its
 * origin; otherwise the item turns transparent and nothing is drawn.
 */
package com.lorromex.display;

import java.awt.Graphics;

class PreviewPainter implements ItemPainter {
    final ImageSet imageSet;
    final RecordingControls display;

    PreviewPainter(RecordingControls d, ImageSet is) {
        display = d;
        imageSet = is;
    }

    public void paint(DisplayItem item, Graphics graphics) {
        if (display.webCamIndex == -1) {
            item.setOpaque(true);
            graphics.drawImage(imageSet.getCenterImage(), 0, 0, null);
        }
        else {
            item.setOpaque(false);
        }
    }

}
