package com.lorromex.capture;

import com.lorromex.display.ActionCallback;
import com.lorromex.display.DisplayItem;

/**
 * Stops playback before resetting the session, then clears the overlay and reshows the web cam.
 */
class StopListener implements ActionCallback {

    final CaptureController controller;

    StopListener(CaptureController controller) {
        this.controller = controller;
    }

    @Override
    public void onAction(DisplayItem sender) {
        if (controller.session.player != null && controller.session.player.isPlaying()) {
            controller.session.controls.stop();
        }
        controller.session.resetSession();
        if (controller.session.overlay != null) {
            controller.session.overlay.setOverlay(null);
        }
        if(controller.session.webCam != null) {
            // make sure it's visible
            controller.session.webCam.setVisible(true);
        }
    }
}
