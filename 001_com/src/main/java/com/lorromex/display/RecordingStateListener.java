package com.lorromex.display;

/**
 * Notified by CaptureFrame when recording starts or stops, pauses or resumes.
 */
public interface RecordingStateListener
{
    void onRecordingChanged(CaptureFrame source, boolean recording);

    void onPaused(CaptureFrame source, boolean paused);

    void onResumed(CaptureFrame source, boolean paused);
}
