/*
 * Runnable that refreshes the session controls only while a recorder exists and is running;
 * otherwise it does nothing.
 */
package com.lorromex.capture;

class PlaybackTickTask implements Runnable
{
    final CaptureSession captureSession;

    PlaybackTickTask(CaptureSession captureSession)
    {
        this.captureSession = captureSession;
    }

    public void run()
    {
        if(captureSession.recorder != null && captureSession.recorder.isRunning())
            captureSession.controls.refresh();
    }
}
