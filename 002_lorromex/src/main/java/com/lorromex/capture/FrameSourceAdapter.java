/*
 * FrameSource2 that opens frames at time l by delegating to the screen source of the recorder
 * owner's stream state, casting the result to FrameSource.
 */
package com.lorromex.capture;

class FrameSourceAdapter implements com.lorromex.FrameSource2
{
    final RecordingSourceProvider playbackHost;

    FrameSourceAdapter(RecordingSourceProvider playbackHost)
    {
        this.playbackHost = playbackHost;
    }

    public com.lorromex.FrameSource openAt(long l)
    {
        return (com.lorromex.FrameSource)playbackHost.recorder.owner.state.source.getScreenSource().openAt(l);
    }
}
