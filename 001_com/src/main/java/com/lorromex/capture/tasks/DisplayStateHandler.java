/*
 * Updates a CaptureTask's flags as the screencast display changes state: setup blocks recording,
 * capture allows it and sets hasWebCam, and pause reports progress if hasWebCam was set.
 */
package com.lorromex.capture.tasks;

import com.lorromex.display.ScreencastFrameDisplay.State;
import com.lorromex.display.StateListener;

class DisplayStateHandler
    implements StateListener<State>
{
    final CaptureTask owner;


    DisplayStateHandler(CaptureTask owner)
    {
        this.owner = owner;
    }

    public void onStateChanged(State state)
    {
        if (state == State.setup)
        {
            owner.canRecord = false;
        }
        else
        if (state == State.capture)
        {
            // Status is cleared only on the first capture state after setup, not on repeated
            // capture states.
            if (!owner.canRecord)
            {
                owner.canRecord = true;
                owner.statusListener.setStatus("");
            }
            owner.hasWebCam = true;
        }
        else
        if (state == State.pause)
        {
            if (owner.hasWebCam)
            {
                // For example, a durationMs of 5000 reports 5.
                owner.statusListener.setPercent((int)owner.durationMs / 1000);
            }
            owner.hasWebCam = false;
        }
    }
}
