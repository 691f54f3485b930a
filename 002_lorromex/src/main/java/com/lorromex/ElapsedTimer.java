/*
 * Playback clock that advances elapsedMS by wall-clock time while running is false (set by
 * onStart, undone by onPause). It reports -1 once a positive endMS is reached, and after onStop.
 */
package com.lorromex;

import com.lorromex.common.Logger;

public class ElapsedTimer
    extends AbstractPlaybackState {
  boolean running;
  long pausedAt = 0L;
  long elapsedMS = 0L;
  long endMS = -1L;

  public ElapsedTimer(long startMS) {
    this.elapsedMS = startMS;
    this.running = true;
  }

  public ElapsedTimer(long startMS, long endMS) {
    this.elapsedMS = startMS;
    this.running = true;
    this.endMS = endMS;
  }

  @Override
  public void onStart() {
    this.running = false;
    this.pausedAt = now();
  }

  @Override
  public void onPause() {
    this.running = true;
  }

  @Override
  public void onStop() {
    this.running = true;
    this.elapsedMS = -1L;
  }

  public long getPosition() {
    if (this.endMS > 0L && this.elapsedMS >= this.endMS) {
      Logger.log((Object) ("Reached end time so returning that we're done at: " + this.elapsedMS));

      return -1L;
    }

    if (!this.running) {
      // Each call adds the time since the previous call and resets pausedAt, clamping to endMS;
      // the next call then returns -1.
      this.elapsedMS += now() - this.pausedAt;
      this.pausedAt = now();

      if (this.endMS > 0L && this.elapsedMS > this.endMS) {
        this.elapsedMS = this.endMS;
      }
    }
    return this.elapsedMS;
  }

  private long now() {
    return System.currentTimeMillis();
  }
}
