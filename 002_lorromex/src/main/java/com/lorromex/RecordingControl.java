package com.lorromex;

/**
 * A recording that can be started, paused and stopped and reports its position.
 */
public interface RecordingControl {
    void start();
    void pause();
    void stop();
    boolean isRunning();
    long getPosition();
    void setAudioListener(LevelListener listener);
}
