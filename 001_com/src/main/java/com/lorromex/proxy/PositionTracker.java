package com.lorromex.proxy;

import com.lorromex.common.ProgressListener;

import java.awt.EventQueue;

/**
 * Gets notified of the recording progress.
 */
    class PositionTracker implements ProgressListener {
        /**
         * The owning capture manager.
         */
        final CaptureManager session;

        /**
         * True, if we warned on near disk full or false otherwise.
         */
        boolean warned;

        /**
         * The last second count we reported, used so we don't repeat frequently.
         */
        long lastSecond;

        /**
         * The last update we checked with disk space, used as we have to limit
         * how often we make sure we have enough disk space.
         */
        long lastUpdateMs;

        /**
         * Creates the tracker.
         */
        PositionTracker(CaptureManager session) {
            this.session = session;
            lastSecond = -1;
            lastUpdateMs = -1;
            warned = false;
        }

        public void onProgress(long millis) {
            // Remember total time.
            session.elapsedMillis = millis;

            // Report the recorded seconds whenever they change.
            int seconds = (int)(millis/1000);
            // Posts to the event thread only when the whole second changes, so many progress calls
            // within one second cost one update.
            if(seconds != lastSecond) {
                EventQueue.invokeLater(new ElapsedSecondsTask(this, seconds));
            }
            lastSecond = seconds;

            // Make sure there is enough free disk space. This is only done every
            // five seconds.
            if(lastUpdateMs == -1 || (millis-lastUpdateMs) > 5000) {
                lastUpdateMs = millis;
                // Warns on every check that finds the disk nearly full; warned is set but never
                // read here.
                if(CaptureManager.isDiskNearlyFull(session.fileStore.getLocation())) {
                    warned = true;
                    session.recorder.onLowDiskSpace();
                }
            }
        }

        public void onComplete(boolean saved) {
            // Notify on the event thread.
            EventQueue.invokeLater(new CompletionTask(this, saved));
        }
    }
