/*
 * Scales each webcam frame, hands it to the recorder, then shows it in the webcam window unless
 * playback or a pending pause refresh blocks that. The window is given setup instead of pause, and
 * instead of capture when the recorder refused the frame.
 */
package com.lorromex.display;

import com.lorromex.FrameImageWriter;
import com.lorromex.ImageConsumer;
import com.lorromex.common.Logger;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

class WebcamFrameHandler implements ImageConsumer {

    final RecordingControls display;

    WebcamFrameHandler(RecordingControls recordingControls) {
        this.display = recordingControls;
    }

    public void accept(BufferedImage img, int i) {
        // Any exception is logged and the frame dropped, so an error never reaches the caller.
        try {
            if (this.display.webCamIndex == -1) {
                // no webcam selected
                return;
            }

            // scale the frame to the selected webcam size
            img = FrameImageWriter.scaleImageWithHint(img, this.display.webCamSize, false, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

            // The frame is offered to the recorder before any state check; the result says whether
            // capture took it.
            boolean acceptedForCapture = this.display.recorder.addWebcamFrame(img, i);

            // A flag left from a pause is cleared once the state is anything else, so it can hold
            // frames back only within a pause.
            if (this.display.config.getState() != ScreencastFrameDisplay.State.pause) {
                this.display.needsRefresh = false;
            }

            // the webcam window is not updated during playback or while paused with a pending refresh
            if (this.display.config.getState() == ScreencastFrameDisplay.State.play || (this.display.config.getState() == ScreencastFrameDisplay.State.pause && this.display.needsRefresh))
                return;

            ScreencastFrameDisplay.State state = (ScreencastFrameDisplay.State) this.display.config.getState();

            if (state == ScreencastFrameDisplay.State.capture && !acceptedForCapture) {
                state = ScreencastFrameDisplay.State.setup;
            }

            if (state == ScreencastFrameDisplay.State.pause) {
                state = ScreencastFrameDisplay.State.setup;
            }
            this.display.webCamWindow.showFrame(img, state);
        } catch (Exception e) {
            Logger.warn("Ignoring error with webcam frame.", e);
        }
    }
}
