/*
 * Handles a stop action: it pauses playback through the play/pause control when the playback UI is
 * playing, then resets the session. After that it clears the overlay and shows the webcam window
 * again if there is one. Each overlay step checks for null first, so a session without an overlay
 * only gets the pause and reset.
 */
package com.lorromex.capture;

import com.lorromex.display.ActionCallback;
import com.lorromex.display.DisplayItem;

class StopListener implements ActionCallback {

    final CaptureController controller;

    StopListener(CaptureController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(DisplayItem sender) {
        if (controller.session.playbackUi != null && controller.session.playbackUi.isPlaying()) {
            controller.session.controls.pressPlayPause();
        }
        controller.session.resetSession();
        if (controller.session.overlay != null) {
            controller.session.overlay.setOverlay(null);
        }
        if(controller.session.overlay != null && controller.session.overlay.getWebCamWindow() != null) {
            // make sure it's visible
            controller.session.overlay.getWebCamWindow().setVisible(true);
        }
    }
}
