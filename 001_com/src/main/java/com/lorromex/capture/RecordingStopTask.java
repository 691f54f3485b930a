/*
 * Updates the session's shared display only while an annotation overlay exists and is active;
 * otherwise running it does nothing.
 */
package com.lorromex.capture;

class RecordingStopTask implements Runnable {
    final CaptureSession session;

    RecordingStopTask(CaptureSession captureSession) {
        session = captureSession;
    }

    public void run() {
        if (session.annotationOverlay != null && session.annotationOverlay.isActive()) {
            session.sharedDisplay.update();
        }
    }
}
