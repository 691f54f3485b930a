package com.lorromex;

/**
 * For playing back a recording
 */
public interface Playback {

    /**
     * @return true if playing back now...
     */
    boolean isPlaying();

    /**
     * Starts playing.
     */
    void start();

    /**
     * Pauses the playing.
     */
    void pause();

    /**
     * Stops the playing.
     */
    void stop();


    /**
     * Current playback position.
     */
    long getPosition();
}
