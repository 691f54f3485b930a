package com.lorromex;

/**
 * Receives the audio that is streamed from a capture.
 */
public interface AudioSink {
    /**
     * * Write the audio buffer to the audio sink
     * @param b
     * @param len
     */
    void writeAudio(byte b[], int len);

    /**
     * Marks the end of the audio stream being written.
     */
    void finish();
}
