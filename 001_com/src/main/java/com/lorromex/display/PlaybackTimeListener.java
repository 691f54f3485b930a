package com.lorromex.display;

import com.lorromex.common.ProgressListener;
import java.awt.EventQueue;

/**
 * Stores the playback position and refreshes the position controls on the event thread.
 */
class PlaybackTimeListener implements ProgressListener
{
    final DisplayContainer container;
    
    PlaybackTimeListener(final DisplayContainer container) {
        this.container = container;
    }
    
    public void onTimeChanged(final long positionMS) {
        this.container.positionMS = positionMS;
        // Only refresh the controls once the position reaches another 100 ms step
        if (this.container.pendingSeekMS > 0L && this.container.pendingSeekMS / 100L == this.container.positionMS / 100L) {
            return;
        }
        // Remembers the position that triggered this refresh.
        this.container.pendingSeekMS = this.container.positionMS;
        final Runnable runnable = new SliderRefreshTask(this);
        // Runs directly on the event thread and is queued from any other thread.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        }
        else {
            EventQueue.invokeLater(runnable);
        }
    }
    
    public void onSaveOrDiscard(final boolean done) {
        if (done) {
            // Setting -1 skips the 100 ms check, so the final position, the trimmed length, always
            // refreshes.
            this.container.pendingSeekMS = -1L;
            this.onTimeChanged(this.container.totalMS - this.container.leadTrimInt - this.container.tailTrimInt);
        }
    }
}
