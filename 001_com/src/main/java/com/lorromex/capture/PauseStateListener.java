/*
 * Passes pause requests to the recording display. It pauses only when the status display is not
 * already paused, and resumes only when it is, setting pendingAnnotate on resume. refreshDisplay
 * queues a RefreshDisplayTask on the AWT event queue.
 */
package com.lorromex.capture;

import com.lorromex.display.ScreencastFrameDisplay;

import java.awt.EventQueue;

class PauseStateListener implements PauseCallback {
    final CaptureSession owner;

    PauseStateListener(CaptureSession session) {
        owner = session;
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused && owner.statusDisplay.getState() != ScreencastFrameDisplay.State.pause) {
            owner.recordingDisplay.pause();
        } else if (!paused && owner.statusDisplay.getState() == ScreencastFrameDisplay.State.pause) {
            owner.pendingAnnotate = true;
            owner.recordingDisplay.resume();
        }
    }

    @Override
    public void refreshDisplay() {
        EventQueue.invokeLater(new RefreshDisplayTask(this));
    }
}
