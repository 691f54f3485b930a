/*
 * Watches microphone levels outside recording by running an AudioCapture on the given line and
 * passing levels to the given listener. A second start while running is ignored, a stop with no
 * monitor does nothing, and close just stops.
 */
package com.lorromex.capture;

import com.lorromex.AudioCapture;
import com.lorromex.AudioSink;
import com.lorromex.LevelListener;
import com.lorromex.common.Logger;

import javax.sound.sampled.TargetDataLine;

public class MicMonitor {

  private TargetDataLine line;
  private AudioCapture monitor;
  private LevelListener settings;
  private AudioSink levelListener = new MicLevelAdapter(this);

  public MicMonitor(TargetDataLine line, LevelListener settings) {
    this.line = line;
    this.settings = settings;
  }

  public void startMonitoring() {
    // A null line makes monitoring a no-op.
    if (monitor != null || line == null) {
      return;
    }
    Logger.info("Starting mic monitor.");
    monitor = new AudioCapture(line, 0L, levelListener);
    // Line stopping is enabled, so stopping the monitor can also stop the line.
    monitor.setLineStopEnabled(true);
    monitor.setListener(settings);
    monitor.start();
  }

  public void stopMonitoring() {
    if (monitor == null) {
      return;
    }
    Logger.info("Stopping mic monitor.");
    monitor.stop();
    monitor = null;
  }

  public void close() {
    stopMonitoring();
  }
}
