/*
 * Wraps an AudioCapture on a mic line in monitoring mode. start creates and starts the capture
 * with the volume listener attached, and stop stops and drops it. Captured audio goes to a
 * SilentAudioSink.
 */
package com.lorromex.capture;

import com.lorromex.AudioCapture;
import com.lorromex.AudioSink;
import com.lorromex.Callback;
import com.lorromex.common.Log;

import javax.sound.sampled.TargetDataLine;

public class MicMonitor {
    private TargetDataLine line;
    private AudioCapture monitor;
    private Callback listener;
    private AudioSink monitorCallback = new SilentAudioSink(this);

    public MicMonitor(TargetDataLine micLine, Callback volumeListener) {
        line = micLine;
        listener = volumeListener;
    }

    public void start() {
        // A start while a capture is already running, or with a null line, does nothing. A stop
        // with nothing running also returns at once.
        if (monitor != null || line == null) {
            return;
        }
        Log.info((Object) "Starting mic monitor.");
        monitor = new AudioCapture(line, 0L, monitorCallback);
        monitor.setMonitoring(true);
        monitor.setListener(listener);
        monitor.start();
    }

    public void stop() {
        if (monitor == null) {
            return;
        }
        Log.info((Object) "Stopping mic monitor.");
        monitor.stop();
        // Clearing monitor allows a later start to create a fresh capture.
        monitor = null;
    }
}
