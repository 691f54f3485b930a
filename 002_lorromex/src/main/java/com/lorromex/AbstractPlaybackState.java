package com.lorromex;

public abstract class AbstractPlaybackState implements PlaybackState
{
  boolean playing = false, paused = false;

  /**
   * Start or resume playback.
   */
  public void start()
  {
    // Start is a no-op only when already running; it resumes from pause.
    if (this.playing && !this.paused)
      return;

    this.playing = true;
    this.paused = false;

    onStart();
  }

  public void pause()
  {
    if (this.paused)
      return;

    this.paused = true;

    onPause();
  }

  /**
   * Stop leaves the paused flag set, so a later start clears it.
   */
  public void stop()
  {
    if (!this.playing)
      return;

    this.playing = false;

    onStop();
  }

  public boolean isRunning()
  {
    return this.playing && !this.paused;
  }
  
  public boolean isPaused()
  {
    return this.paused;
  }

  protected abstract void onStart();

  protected abstract void onPause();

  protected abstract void onStop();
}
