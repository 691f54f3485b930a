package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.ThreadUtil;

import javax.sound.sampled.TargetDataLine;

/**
 * Captures from a line and reports position from the milliseconds captured plus elapsed wall-clock time.
 */
public class AudioCapture extends AbstractPlaybackState implements AudioCaptureControl {
    AudioSink target;
    private AudioWriteThread captureThread;
    private long offsetMs;
    long capturedMs;
    private long lastCapturedMs;
    private long lastTime = 0;
    private long maxPosition = 0;
    boolean started = false;
    static float gain = 0.0f;
    LevelListener listener;
    private boolean lineStopEnabled;
    boolean hung;
    TargetDataLine line;

    public static void setGain(float gain) {
        AudioCapture.gain = gain;
    }

    public AudioCapture(TargetDataLine line, long offsetMs,
            AudioSink target) {
        this.offsetMs = offsetMs;
        this.target = target;
        this.line = line;
        this.captureThread = new AudioWriteThread(this);
    }

    public boolean isHung() {
        return this.hung;
    }

    public void setLineStopEnabled(boolean lineStopEnabled) {
        this.lineStopEnabled = lineStopEnabled;
    }

    @Override
    public synchronized void onStart() {
        Logger.info("Start audio capture.");
        this.captureThread.start();
    }

    @Override
    public synchronized void onPause() {
        Logger.info("Pausing audio capture.");
        // Pausing is unsupported and always throws.
        throw new RuntimeException("Pause not implemented.");
    }

    @Override
    public synchronized void onStop() {
        Logger.info("Stopping audio capture.");
        // Stopping the line first lets a capture thread blocked in read return before the join.
        if (this.lineStopEnabled) {
            try {
                this.line.stop();
            } catch (Exception e) {
            }
        }
        ThreadUtil.joinThread(this.captureThread, "Audio Capture",
                this.lineStopEnabled);
    }

    /**
     * Extrapolates with wall-clock time while no new data has arrived and
     * never returns less than a previously reported position.
     */
    public long getPosition() {
        if (this.hung) {
            Logger.info("Asking for position after audio hang so throwing an exception.");
            throw new RuntimeException("Audio hang.");
        }
        // After capture has stopped and the captured position has not moved, -1 signals that there
        // is no position.
        if (!this.isRunning() && this.started
                && this.lastCapturedMs == this.capturedMs) {
            Logger.info("Asking for position while not running so returning -1.");
            return -1L;
        }
        long elapsedTime = 0;
        // An unchanged captured position extrapolates from the last change; a new one restarts the clock.
        if (this.lastCapturedMs == this.capturedMs && this.lastTime != 0) {
            elapsedTime = System.currentTimeMillis() - this.lastTime;
        } else {
            this.lastTime = System.currentTimeMillis();
        }

        this.lastCapturedMs = this.capturedMs;
        // The milliseconds captured so far, from the line's own position (AudioWriteThread).
        long position = this.offsetMs + this.lastCapturedMs + elapsedTime;

        // Keeps positions non-decreasing when extrapolation overshot the next real update.
        if (this.maxPosition > position && this.maxPosition != 0)
            position = this.maxPosition;
        this.maxPosition = position;

        return position;
    }

    public void setListener(LevelListener listener) {
        this.listener = listener;
    }
}
