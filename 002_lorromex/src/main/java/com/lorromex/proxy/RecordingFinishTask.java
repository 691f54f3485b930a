/*
 * Runs on the AWT event thread after the recorder ends. A failed recording, or one stopped for low
 * disk space even if it reported success, marks the active capture RecordingError with a cause and
 * saves the list; if no capture is active, nothing happens.
 */
package com.lorromex.proxy;

import com.lorromex.proxy.Capture.CaptureState;

class RecordingFinishTask implements Runnable {

    final RecordingProgressListener owner;
    final boolean succeeded;

    RecordingFinishTask(RecordingProgressListener owner, boolean succeeded) {
        this.owner = owner;
        this.succeeded = succeeded;
    }

    public void run() {
        synchronized(owner.owner) {
            if(!succeeded || owner.stoppedForLowDisk) {
                if(owner.owner.activeCapture != null) {
                    owner.owner.activeCapture.setCaptureState(CaptureState.RecordingError);
                    owner.owner.markCaptureError(owner.owner.activeCapture);
                    owner.owner.persistCaptures();
                }
            }
        }
    }
}
