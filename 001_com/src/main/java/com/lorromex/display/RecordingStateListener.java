/*
 * Callbacks from a DraggableFrame when recording starts or stops and when it pauses or resumes.
 */
package com.lorromex.display;

public interface RecordingStateListener
{
    void onRecordingChanged(DraggableFrame source, boolean recording);

    void onPaused(DraggableFrame source, boolean paused);

    void onResumed(DraggableFrame source, boolean paused);
}
