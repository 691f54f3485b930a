/*
 * Applies one image and display state to a webcam preview through WebcamPreviewFrame.access$1300.
 * Any exception is caught, so the preview's maxPendingFrames counter is still incremented after
 * every run.
 */
package com.lorromex.display;

import java.awt.image.BufferedImage;

class FrameUpdateTask implements Runnable
{
    final BufferedImage image;
    final ScreencastFrameDisplay.State state;
    final WebcamPreviewFrame preview;
    
    FrameUpdateTask(final WebcamPreviewFrame preview, final BufferedImage image, final ScreencastFrameDisplay.State state) {
        this.preview = preview;
        this.image = image;
        this.state = state;
    }
    
    public void run() {
        try {
            WebcamPreviewFrame.access$1300(this.preview, this.image, this.state);
        }
        catch (Exception ex) {}
        ++this.preview.maxPendingFrames;
    }
}
