package com.lorromex.display;

import com.lorromex.common.ProgressListener;
import java.util.List;

/**
 * Stores the start time on the control bar and then forwards every event to all updaters.
 */
class TimeListenerBroadcast implements ProgressListener {
    final ControlBar controlBar;

    TimeListenerBroadcast(final ControlBar controlBar) {
        this.controlBar = controlBar;
    }

    public void onTimeChanged(final long startTime) {
        this.controlBar.startTime = startTime;
        // Updaters receive the value just stored.
        for (final ProgressListener progressListener : (List<ProgressListener>) controlBar.updaters) {
            progressListener.onTimeChanged(this.controlBar.startTime);
        }
    }

    public void onSaveOrDiscard(final boolean done) {
        for (final ProgressListener progressListener : (List<ProgressListener>) controlBar.updaters) {
            progressListener.onSaveOrDiscard(done);
        }
    }
}
