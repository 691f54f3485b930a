package com.lorromex;

import com.lorromex.common.Log;
import com.lorromex.common.ProgressListener;

import javax.sound.sampled.TargetDataLine;

/**
 * Tracks the position while recording, driven by the captured audio when an audio line is given and by a silent
 * source otherwise.
 */
public class RecordingPositionService implements Capturable {

    /**
     * Position comes from the audio stream when capturing audio, otherwise from a silent source at
     * the same interval.
     */
    PlayerStream positionTracker;
    AudioCapture audioCapture;
    boolean running;

    /**
     * A positionListener who gets notified of the perceived play position during a live recording.
     * @param audioLine audioLine being writted to (may be null to not capture audio)
     * @param positionListener positionListener to get changes in position
     */
    public RecordingPositionService(TargetDataLine audioLine, ProgressListener positionListener,
                                    long interval, AudioSink sink) {
        StartStopTask dataSource;
        if (audioLine != null) {
            audioCapture = new AudioCapture(audioLine, interval, sink);
            dataSource = audioCapture;
        } else {
            dataSource = new SilentAudioSource(interval);
        }

        // Setup the tracking
        TimeOffset offset = new TimeOffset(this, interval);
        positionTracker = new PlayerStream(dataSource, offset, positionListener);
    }

    public boolean isEnabled() {
        // Enabled only when a real audio line was given and it is currently capturing.
        return audioCapture != null && audioCapture.isCapturing();
    }

    public void
    start() {
        positionTracker.start();
        // running only mirrors start, pause and stop calls; it is not read back from the tracker.
        running = true;
    }

    public void
    pause() {
        Log.info("Pausing position service.");
        positionTracker.pause();
        running = false;
    }

    public void
    stop() {
        Log.info("Stopping position service.");
        positionTracker.stop();
        running = false;
    }

    public boolean
    isPlaying() {
        return running;
    }

    /** @return position in ms */
    public long
    getPosition() {
        return positionTracker.getPosition();
    }

    /**
     * Forward a callback to the audio capture source
     */
    public void
    setCallback(Callback callback) {
        // Without an audio line there is no capture source, so the callback is dropped.
        if(audioCapture != null) {
            audioCapture.setCallback(callback);
        }
    }
}
