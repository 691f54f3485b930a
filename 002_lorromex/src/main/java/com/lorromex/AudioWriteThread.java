/*
 * Pumps captured audio from the capture's line into its target on a maximum-priority thread,
 * applying gain and reporting peak levels to an optional listener. The loop runs while the capture
 * is running and, after that, keeps draining until a read returns no bytes. A timer runs
 * AudioStallWatchdog every 2000 ms for the whole loop. Each pass updates capturedMs from the
 * line's microsecond position.
 */
package com.lorromex;

import java.util.Date;
import java.util.Timer;

import com.lorromex.common.Logger;

class AudioWriteThread extends Thread {
  final AudioCapture capture;

  public AudioWriteThread(AudioCapture audioCapture) {
    super("WriteAudioThread");
    capture = audioCapture;
    try {
      Logger.info("Setting audio capture thread to high priority id: " + getId() + " name: " + getName());
      setPriority(Thread.MAX_PRIORITY);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public void run() {
    long firstTime = -1;
    Logger.info("Starting target line: " + capture.line + " (" + new Date() + ")");
    capture.line.flush();
    boolean isStopping = true;
    capture.line.start();

    Logger.info("Reading target line: " + capture.line + " (" + new Date() + ")");

    int bytesPerSecond = AudioUtils.getBytesPerSecond(capture.line.getFormat());
    // Example: at 176400 bytes per second, each read asks for at least 11025 bytes, and the level
    // buffer holds 17640 bytes, a tenth of a second.
    int minBufSize = bytesPerSecond / 16; // minimum read size: 1/16th of a second
    Logger.info("Reading target buffer size: " + capture.line.getBufferSize() + " (min buf size: " + minBufSize + ")");
    byte[] level = new byte[bytesPerSecond / 10];
    int offset = 0;

    Timer timer = new Timer();
    timer.schedule(new AudioStallWatchdog(this), 0, 2000);

    int numBytesRead = 0;
    try {
      // The loop ends only after the capture stops running and a read returns zero bytes, so data
      // still buffered in the line reaches the target.
      while (capture.isRunning() || numBytesRead > 0) {
        if (capture.line.available() == capture.line.getBufferSize()) {
          Logger.info("Audio buffer overrun!");
        }
        byte[] data = new byte[Math.max(minBufSize, capture.line.available())];
        try {
          numBytesRead = capture.line.read(data, 0, data.length); //max data.length
          if (numBytesRead > 0) {
            if (AudioCapture.gain > 0.0f)
              AudioUtils.applyGain(data, 0, numBytesRead, capture.line.getFormat(), AudioCapture.gain);
            capture.target.write(data, numBytesRead);

            //add to level if listener...
            System.arraycopy(data, 0, level, offset, Math.min(level.length - offset, numBytesRead));
            offset += Math.min(level.length - offset, numBytesRead);
            // Only the bytes that fit in the level buffer are copied. Once it is full and a
            // listener is set, its peak is reported and filling restarts at zero.
            if (capture.listener != null && offset == level.length) {
              int peak = AudioUtils.peakAmplitude(level, 0, level.length, capture.line.getFormat());
              offset = 0;
              capture.listener.onLevel(peak);
            }
          }
        } catch (Exception e) {
          // While running, a read failure ends the loop. After stop, failures are only logged and
          // draining continues.
          if (capture.isRunning()) {
            Logger.error(e);
            break;
          }
          Logger.info("Ignoring exeception in audio capture thread since we're suppose to stop running.");
        }
        if (capture.hung) {
          Logger.info("Detecting that audio was hanging so we are closing.");
          break; //got hung so get outta here.
        }

        // The first pass fixes the base, so capturedMs counts from it: base 2500 ms and a later
        // 4500 ms give 2000.
        if (firstTime == -1) //odd but safer.. so we sync after write starts...
          firstTime = capture.line.getMicrosecondPosition() / 1000;

        // isStopping starts true and is cleared after the first stop, so the line is stopped at
        // most once.
        capture.capturedMs = (capture.line.getMicrosecondPosition() / 1000) - firstTime;
        //stop the line capture once as soon as we are no longer running.
        if (!capture.isRunning() && capture.line.isRunning() && isStopping) {
          Logger.info("Stopping target line: " + capture.line);
          capture.line.stop();
          isStopping = false;
        }
      }
      capture.started = true;
      capture.target.close();
      Logger.info("Exiting audio out thread.");
    } catch (Exception ex) {
      Logger.error(ex);
    }
    timer.cancel();
  }
}
