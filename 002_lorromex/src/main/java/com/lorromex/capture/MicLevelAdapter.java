package com.lorromex.capture;

/**
 * An AudioSink whose chunk and end callbacks both do nothing.
 */
class MicLevelAdapter implements com.lorromex.AudioSink
{
    final MicMonitor micRecorder;

    MicLevelAdapter(MicMonitor micRecorder)
    {
        this.micRecorder = micRecorder;
    }

    public void write(byte[] data, int length)
    {
    }

    public void close()
    {
    }
}
