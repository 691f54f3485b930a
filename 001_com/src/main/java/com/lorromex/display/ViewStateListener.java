/*
 * Hides the webcam preview when recording changes and restores it on resume, doing nothing while
 * the preview is hidden. moved records that a hide happened, so resume acts only once per hide.
 * lastPosition keeps the window's location, or null if it was not visible.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Point;

class ViewStateListener extends FrameAdapter
{
    Point lastPosition;
    boolean moved;
    final WebcamPreviewFrame preview;
    
    ViewStateListener(final WebcamPreviewFrame preview) {
        this.preview = preview;
    }
    
    @Override
    public void onRecordingChanged(final DraggableFrame draggableFrame, final boolean skipSelf) {
        if (this.preview.hidden) {
            return;
        }
        this.moved = true;
        this.lastPosition = (this.preview.isWindowVisible() ? this.preview.getWindowLocation() : null);
        this.preview.setWindowVisible(false);
    }
    
    @Override
    public void onResumed(final DraggableFrame draggableFrame, final boolean skipSelf) {
        if (this.preview.hidden) {
            return;
        }
        if (!this.moved) {
            return;
        }
        this.moved = false;
        // access$1200 computes the position from the view manager, the window size, the last
        // position and 50; the window moves only if the result differs, and stays hidden if it is
        // null.
        final Point position = WebcamPreviewFrame.access$1200(this.preview, this.preview.viewManager, new Dimension(this.preview.getWindowWidth(), this.preview.getWindowHeight()), this.lastPosition, 50);
        if (position != null && (this.lastPosition == null || !position.equals(this.lastPosition))) {
            this.preview.setWindowLocation(position);
        }
        if (position != null) {
            this.preview.setWindowVisible(true);
        }
    }
}
