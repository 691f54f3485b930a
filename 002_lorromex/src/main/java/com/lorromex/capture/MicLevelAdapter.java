package com.lorromex.capture;

/**
 * An AudioLevelSource whose chunk and end callbacks both do nothing.
 */
class MicLevelAdapter implements com.lorromex.AudioLevelSource
{
    final MicMonitor micRecorder;

    MicLevelAdapter(MicMonitor micRecorder)
    {
        this.micRecorder = micRecorder;
    }

    public void onChunk(byte[] data, int length)
    {
    }

    public void onEnd()
    {
    }
}
