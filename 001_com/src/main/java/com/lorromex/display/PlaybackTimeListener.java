/*
 * Receives playback progress, stores the position on the player controls, and refreshes the
 * slider, at most once per 100 ms step. The update runs directly when already on the event thread
 * and is queued there otherwise.
 */
package com.lorromex.display;

import com.lorromex.common.StatusListener;
import java.awt.EventQueue;

class PlaybackTimeListener implements StatusListener
{
    final PlayerControls display;
    
    PlaybackTimeListener(final PlayerControls display) {
        this.display = display;
    }
    
    public void onProgress(final long positionMS) {
        this.display.currentMS = positionMS;
        // Only refresh the controls once the position reaches another 100 ms step
        if (this.display.pendingSeekMS > 0L && this.display.pendingSeekMS / 100L == this.display.currentMS / 100L) {
            return;
        }
        this.display.pendingSeekMS = this.display.currentMS;
        final Runnable runnable = new SliderPositionUpdater(this);
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        }
        else {
            EventQueue.invokeLater(runnable);
        }
    }
    
    public void onDone(final boolean done) {
        if (done) {
            // Setting -1 disables the step check, so the final position below is always shown; it
            // is the duration minus lead-in and trim length.
            this.display.pendingSeekMS = -1L;
            this.onProgress(this.display.durationMS - this.display.leadInMS - this.display.trimLengthMS);
        }
    }
}
