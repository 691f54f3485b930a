/*
 * Reads audio from the capture's line on a high-priority thread. Each read is given gain,
 * forwarded to the capture's sink and copied into a level bin whose level goes to the level
 * listener. The loop runs while the capture is playing, then keeps draining until a read returns
 * nothing, stopping the line once. It also updates the capture's position in milliseconds. A timer
 * runs a hang watchdog every two seconds, and the capture's hanging flag ends the loop; afterwards
 * the capture is marked finished and the sink is finished.
 */
package com.lorromex;

import com.lorromex.common.Log;

import java.util.Date;
import java.util.Timer;

class AudioWriteThread extends Thread {

    final AudioCapture audioCapture;

    public AudioWriteThread(AudioCapture capture) {
        super("WriteAudioThread");
        audioCapture = capture;

        // Run the audio capture at high priority
        try {
            Log.info("Setting audio capture thread to high priority id: " + this.getId() + " name: " + this.getName());
            // setPriority can throw (for example a SecurityException), so failure is only logged
            // and the thread still runs at normal priority.
            setPriority(MAX_PRIORITY);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public void run() {
        long tl1 = -1;
        Log.info("Starting target line: " + audioCapture.line + " (" + new Date() + ")");
        // Flushing before start discards any data left in the line, so the first read begins with
        // fresh audio.
        audioCapture.line.flush();
        audioCapture.line.start();
        Log.info("Reading target line: " + audioCapture.line + " (" + new Date() + ")");
        boolean stopLine = true;

        int bufferDivisor = 16;
        int bytesPerSecond = AudioFormatUtils.bytesPerSecond(audioCapture.line.getFormat());
        // Minimum read size is a sixteenth of the bytes per second; for example 176400 bytes per
        // second gives 11025 bytes.
        int bufferSize = bytesPerSecond/bufferDivisor;
        Log.info("Reading target buffer size: " + audioCapture.line.getBufferSize() + " (min buf size: " + bufferSize + ")");
        // The level bin holds a tenth of the bytes per second, e.g. 17640 of 176400, and a level
        // is computed each time it fills.
        byte audioBin[] = new byte[bytesPerSecond/10];
        byte audioBuffer[];
        int audioBufferOfs = 0;
        int amt = 0;
        Timer hangWatchdog = new Timer();
        hangWatchdog.schedule(new AudioHangWatchdog(this), 0, 2000);
        try {
            // The amt check keeps the loop going after stop until a read returns no data, so
            // buffered audio is still written to the sink.
            while (audioCapture.isPlaying() || amt > 0) {
                if (audioCapture.line.available() == audioCapture.line.getBufferSize()) {
                    Log.info("Audio buffer overrun!");
                }

                // Sizing the buffer to whatever is available, when that exceeds the minimum, lets
                // one read drain a backlog.
                audioBuffer = new byte[Math.max(bufferSize, audioCapture.line.available())];
                try {
                    amt = audioCapture.line.read(audioBuffer, 0, audioBuffer.length);
                    if (amt > 0) {
                        if (AudioCapture.gain > 0) AudioFormatUtils.applyGain(audioBuffer, 0, amt, audioCapture.line.getFormat(), AudioCapture.gain);
                        audioCapture.sink.writeAudio(audioBuffer, amt);
                        System.arraycopy(audioBuffer, 0, audioBin, audioBufferOfs,
                                Math.min(audioBin.length - audioBufferOfs, amt));
                        // Only the space left in the bin is filled; e.g. with 17640 bytes, offset
                        // 17000 and amt 11025, 640 bytes are copied and the rest of this read is
                        // not added to the bin.
                        audioBufferOfs += Math.min(audioBin.length - audioBufferOfs, amt);
                        if (audioCapture.levelListener != null && audioBufferOfs == audioBin.length) {
                            int lowLevel = AudioFormatUtils.computeLevel(audioBin,0,audioBin.length,
                                    audioCapture.line.getFormat());
                            audioBufferOfs = 0;
                            audioCapture.levelListener.levelChanged(lowLevel);
                        }
                    }
                } catch (Exception e) {
                    // While still playing an exception ends the loop; after stop it is expected
                    // from the stopping line and the loop continues.
                    if (audioCapture.isPlaying()) {
                        Log.exception(e);
                        break;
                    }
                    Log.info("Ignoring exeception in audio capture thread since we're suppose to stop running.");
                }
                if (audioCapture.hanging) {
                    Log.info("Detecting that audio was hanging so we are closing.");
                    break;
                }

                // The first position read becomes the base, so the reported position starts near 0
                // ms.
                if (tl1 == -1) tl1 = audioCapture.line.getMicrosecondPosition()/1000;
                audioCapture.position = audioCapture.line.getMicrosecondPosition()/1000-tl1;

                // stopLine ensures the line is stopped only once; later iterations just drain what
                // remains.
                if (!audioCapture.isPlaying() && audioCapture.line.isRunning() && stopLine) {
                    Log.info("Stopping target line: " + audioCapture.line);
                    audioCapture.line.stop();
                    stopLine = false;
                }
            }
            // These run only if the loop ends without an exception escaping to the outer catch.
            audioCapture.finished = true;
            audioCapture.sink.finish();
            Log.info("Exiting audio out thread.");
        } catch (Exception e) {
            Log.exception(e);
        }

        hangWatchdog.cancel();
    }
}
