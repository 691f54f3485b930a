/*
 * Tracks a box as it is shown and hidden. Showing marks annotation as busy and adds the box to the
 * frame display, unless the recording display is active or the box is hidden. Hiding removes that
 * box, starts the screen recorder and any uploader, and clears both the busy flag and the
 * context's active box.
 */
package com.lorromex.capture;

import com.lorromex.display.BoxVisibilityListener;
import com.lorromex.display.DraggableFrame;

class DisplayBoxListener implements BoxVisibilityListener {
    /**
     * Box added on the last show, or null if none was added; it is not reset on hide.
     */
    DraggableFrame pendingBox;
    final CaptureContext owner;

    DisplayBoxListener(CaptureContext capturecontext) {
        owner = capturecontext;
    }

    @Override
    public void onBoxShown(DraggableFrame draggableframe) {
        owner.session.annotationBusy = true;
        if (!owner.session.recordingDisplay.isActive() && !draggableframe.isHidden()) {
            pendingBox = draggableframe;
            owner.session.frameDisplay.addBox(draggableframe);
        }
    }

    @Override
    public void onBoxHidden() {
        if (pendingBox != null) {
            owner.session.frameDisplay.removeBox(pendingBox);
        }
        owner.session.screenRecorder.start();
        if (owner.session.uploader != null) {
            owner.session.uploader.start();
        }
        owner.session.annotationBusy = false;
        owner.activeBox = null;
    }
}
