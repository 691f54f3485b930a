package com.lorromex.display;

import com.lorromex.common.StatusListener;
import java.util.List;

/**
 * Stores the start time on the control bar and then forwards every event to all updaters.
 */
class TimeBroadcaster implements StatusListener {
    final RecordingControls controlBar;

    TimeBroadcaster(final RecordingControls controlBar) {
        this.controlBar = controlBar;
    }

    public void onProgress(final long startTime) {
        this.controlBar.rangeStart = startTime;
        // Updaters receive the value just stored.
        for (final StatusListener progressListener : (List<StatusListener>) controlBar.timeListeners) {
            progressListener.onProgress(this.controlBar.rangeStart);
        }
    }

    public void onDone(final boolean done) {
        for (final StatusListener progressListener : (List<StatusListener>) controlBar.timeListeners) {
            progressListener.onDone(done);
        }
    }
}
