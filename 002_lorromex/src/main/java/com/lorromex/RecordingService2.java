package com.lorromex;

import javax.sound.sampled.TargetDataLine;

import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;

/**
 * Recording control that drives a PlaybackController whose clock is the audio line when present,
 * otherwise elapsed wall time.
 */
public class RecordingService2 implements RecordingControl {

  PlaybackController positionService;
  AudioCapture audioCapture;
  boolean running;

  /**
   * Captures both audio and wraps a clock.
   */
  public RecordingService2(TargetDataLine line, StatusListener listener, long startPos, AudioSink levelListener) {
    //so this combines a position service and syncs itself against the audioCapture line which is the master clock...
    //the FrameClock is just slaved to this...
    AbstractPlaybackState posService;
    // With no audio line the position comes from an ElapsedTimer, and audioCapture stays null.
    if(line!=null) 
      posService = audioCapture = new AudioCapture(line, startPos, levelListener);
    else
      posService = new ElapsedTimer(startPos);
    // The frame clock follows the position service rather than keeping its own time.
    FrameClock frameClock = new FrameClock(this, startPos);
    positionService = new PlaybackController(posService,frameClock,listener);
  }

  public boolean hasAudioDeviceFailed() {
    // Returns true only when a capture exists and reports itself hung.
    return audioCapture != null && audioCapture.isHung();
  }

  public void start() {
    positionService.start();
    running = true;
  }

  public void pause() {
    Logger.info("Pausing position service.");
    positionService.pause();
    running = false;
  }

  public void stop() {
    Logger.info("Stopping position service.");
    positionService.stop();
    running = false;
  }

  public boolean isRunning() {
    return running;
  }

  public long getPosition() {
    return positionService.getPosition();
  }

  /**
   * Ignored when recording without audio.
   */
  public void setAudioListener(LevelListener levelListener) {
    if (audioCapture != null)
      audioCapture.setListener(levelListener);
  }

}
