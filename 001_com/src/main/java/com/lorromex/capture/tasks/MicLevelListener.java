package com.lorromex.capture.tasks;

import javax.sound.sampled.AudioFormat;

/**
 * Receives microphone samples while levels are checked.
 */
public interface MicLevelListener
{
    void onFormat(AudioFormat format);

    /**
     * Returns the volume to apply next; -1 ends the check loop.
     */
    int processBytes(byte bytes[], int level, int volume);

    void finish();
}
