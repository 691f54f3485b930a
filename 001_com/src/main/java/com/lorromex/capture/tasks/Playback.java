/*
 * Lets a preview be seeked, resized or stopped.
 */
package com.lorromex.capture.tasks;

public interface Playback
{
    void seek(long seekPosition);

    void resize(int width, int height);

    void stop();
}
