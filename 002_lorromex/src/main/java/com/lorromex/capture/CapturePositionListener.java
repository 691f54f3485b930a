package com.lorromex.capture;

import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;

/**
 * Receives capture progress in milliseconds, copies it into the controller's session and forwards
 * it to a delegate listener and the window. It stops the capture through the play/pause control
 * when the session reaches its maximum, when the disk is full, or when capture finishes
 * unsuccessfully. It also refreshes the displayed maximum time from a disk-space estimate that is
 * cached for at least ten seconds of capture position.
 */
class CapturePositionListener implements StatusListener {

    final CaptureController controller;
    final StatusListener delegate;

    /**
     * Position of the last disk-full check, to throttle checks.
     */
    long lastCutCheck = -1;
    /**
     * Position of the last remaining-time refresh; starting at -1 means the first refresh happens
     * at the first update past 5 seconds.
     */
    long lastDiskCheck = -1;

    /**
     * Last disk estimate made by computeMaxMs and the capture position it was taken at; -1 means
     * no estimate yet.
     */
    private long cachedMs = -1;
    private long cachedAt = -1;

    CapturePositionListener(CaptureController controller, StatusListener delegate) {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public void onProgress(long ms) {
        // Once the maximum is reached, later updates are dropped, so this listener does not press
        // stop again for them.
        if (controller.session.isMaxReached()) {
            return;
        }

        controller.session.currentPos = ms;
        controller.session.playbackEnd = ms;
        delegate.onProgress(ms);
        controller.window.onProgress(ms);

        if (controller.session.isMaxReached()) {
            final String message = "Clicking capture stop since we're reached our max: " + ms;
            Logger.info(message);
            controller.session.controls.pressPlayPause();
        }

        // The disk-full check runs on the first update and then whenever the position has moved
        // more than 5000 ms past the last check.
        if (lastCutCheck == -1 || ms - lastCutCheck > 5000) {
            // Throttle checks.
            lastCutCheck = ms;

            if (controller.session.isDiskFull()) {
                Logger.info("Clicking capture stop since disk is full.");
                controller.session.diskFull = true;
                controller.session.controls.pressPlayPause();
            }
        }

        // check remaining time
        if (ms > 5 * 1000 && ms - lastDiskCheck > 1000) {
            lastDiskCheck = ms;
            final long maxTimeMS = computeMaxMs();
            if (maxTimeMS == -1) {
                controller.session.controls.setTimeFormat("No Max");
            } else {
                controller.session.controls.setDuration(maxTimeMS);
                controller.session.controls.setTimeFormat(controller.session.formatMaxTime(maxTimeMS));
            }
        }

    }

    @Override
    public void onDone(boolean success) {
        Logger.info("Capture position listener done with success: " + success);
        delegate.onDone(success);
        if (!success) {
            Logger.info("Clicking capture stop since we're done with bad success");
            // A failed finish records the clock's current time as the stop reason before pressing
            // stop.
            controller.session.stopReason = controller.session.clock.now();
            controller.session.controls.pressPlayPause();
        }
    }

    /**
     * Estimates the maximum recording time in ms, or -1 if there is no max.
     */
    private long computeMaxMs() {

        long diskMs = cachedMs;

        if (cachedAt == -1 || controller.session.currentPos - cachedAt >= 10 * 1000) {
            // estimates done every 10 seconds at the most
            diskMs = TempDirectory.forPrefix(controller.session.prefix).estimateFileRecordingSeconds(
                    controller.session.prefix,
                    controller.session.currentPos);
            cachedAt = controller.session.currentPos;
            cachedMs = diskMs;
        }

        if (diskMs == -1) {
            // we don't know how much time we have.
            // If the max is below the limit, use it, otherwise have no max.
            return controller.session.maxMs < CaptureSession.MIN_REMAINING_MS ? controller.session.maxMs : -1;
        }

        // add the seconds already recorded plus a margin of 10
        final long availableTime = diskMs + (controller.session.currentPos / 1000 + 10);
        // diskMs is treated as seconds here: with 120 seconds of space, currentPos 30000 and the
        // 10-second margin, availableTime is 160, giving 160000 ms unless maxMs is smaller.
        return Math.min(availableTime * 1000, controller.session.maxMs);
    }

}
