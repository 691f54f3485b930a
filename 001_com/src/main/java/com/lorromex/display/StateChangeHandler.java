/*
 * A state listener that keeps the view registered with the frame display only during setup: setup
 * adds it and any other state removes it.
 */
package com.lorromex.display;

class StateChangeHandler implements StateListener<ScreencastFrameDisplay.State> {
    final RecordingStateListener view;
    final FrameDisplay manager;

    StateChangeHandler(FrameDisplay manager, RecordingStateListener view) {
        this.manager = manager;
        this.view = view;
    }

    public void onStateChanged(ScreencastFrameDisplay.State state) {
        if (state != ScreencastFrameDisplay.State.setup) manager.removeListener(view);
        else manager.addListener(view);
    }
}
