/*
 * Keeps a frame listener attached to the recording frame only in the setup state: entering setup
 * adds it and any other state removes it.
 */
package com.lorromex.display;

class StateChangeHandler
    implements StateChangeListener<com.lorromex.display.ScreencastFrameDisplay.State>
{

    final RecordingFrame owner;
    final FrameListener2 target;

    StateChangeHandler(RecordingFrame recordingframe, FrameListener2 framelistener2)
    {
        owner = recordingframe;
        target = framelistener2;
    }

    public void onStateChanged(com.lorromex.display.ScreencastFrameDisplay.State state)
    {
        if (state != com.lorromex.display.ScreencastFrameDisplay.State.setup)
            owner.removeListener(target);
        else
            owner.addListener(target);
    }
}
