/*
 * Takes each webcam frame, scales it to the controller's webcam size with nearest-neighbour
 * sampling and offers it to the webcam controller. Outside play mode, it also queues the frame to
 * the webcam window with a display state. Errors are logged and the frame is dropped, so one bad
 * frame does not stop later ones.
 */
package com.lorromex.display;

import com.lorromex.FrameListener;
import com.lorromex.ImageFrameWriter;
import com.lorromex.common.Log;
import com.lorromex.display.ScreencastFrameDisplay.State;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

class WebcamFrameListener implements FrameListener
{
    final ControlBar controller;

    WebcamFrameListener(ControlBar controller)
    {
        this.controller = controller;
    }

    @Override
    public void onFrame(BufferedImage frame, int rate)
    {
        try
        {
            // An index of -1 means no webcam is selected, so the frame is ignored.
            if (controller.webCamIndex == -1)
            {
                return;
            }

            BufferedImage newFrame = ImageFrameWriter.scaleImageWithHint(frame,
                    controller.webCamSize, false, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            boolean success = controller.webCamController.offerFrame(newFrame, rate);

            // Every profile other than pause clears webCamReady.
            if (controller.settings.getProfile() != State.pause)
            {
                controller.webCamReady = false;
            }

            // The frame is queued unless playing, or unless paused while webCamReady is still
            // true.
            if (controller.settings.getProfile() != State.play && (controller.settings.getProfile() != State.pause
                    || !controller.webCamReady))
            {
                State state = (State) controller.settings.getProfile();

                // A capture frame that the controller refused is shown as setup, and a paused
                // frame is shown as setup too.
                if (state == State.capture && !success)
                {
                    state = State.setup;
                }

                if (state == State.pause)
                {
                    state = State.setup;
                }

                controller.webCamWindow.enqueueFrame(newFrame, state);
            }
        }
        catch (Exception ex)
        {
            Log.error("Ignoring error with webcam frame.", ex);
        }
    }
}
