package com.lorromex;

/**
 * Governs playback for timed output.
 */
public interface PlaybackState
{
  /**
   * Start or resume playback.
   */
  void start();

  /**
   * Pause playback.
   */
  void pause();

  /**
   * Stop completely.
   */
  void stop();

  /**
   * Is the playback engine running.
   */
  boolean isRunning();
  
  /**
   * Latest position.
   */
  long getPosition();
}
