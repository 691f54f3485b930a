/*
 * AudioDataListener that appends a copy of each received chunk to the listener's recordedChunks
 * list.
 */
package com.lorromex.capture;

class RecordedAudioCollector implements AudioDataListener
{
    final RecordButtonListener recordState;

    RecordedAudioCollector(RecordButtonListener recordState)
    {
        this.recordState = recordState;
    }

    public void receiveAudio(byte data[])
    {
        // Copying keeps stored chunks from sharing the caller's array.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        recordState.recordedChunks.add(copy);
    }
}
