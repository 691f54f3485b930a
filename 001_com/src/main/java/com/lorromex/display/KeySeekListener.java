/*
 * Keyboard handler that drives the display's webCamController: space toggles playback and the left
 * and right arrow keys seek. A seek lands on a multiple of 100, or of 1000 with Shift held, and
 * repeats within 400 ms enlarge the step of the next seek; releasing the key resets it.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeySeekListener implements KeyListener {
  long lastKeyTime;
  long seekStep;
  final ControlBar display;

  KeySeekListener(ControlBar display) {
    this.display = display;
    this.lastKeyTime = 0L;
    this.seekStep = 1L;
  }

  public void keyTyped(KeyEvent event) {}

  /**
   * Seeking works only while paused; space plays while paused and pauses while playing.
   */
  public void keyPressed(KeyEvent event) {
    if (display.settings.getState() != ScreencastFrameDisplay.State.pause && event.getKeyCode() != 32) {
      return;
    }

    if (event.getKeyCode() == 32) {
      if (display.settings.getState() == ScreencastFrameDisplay.State.pause) {
        Log.info("Space bar toggle to play at pos: " + display.startTime);
        display.webCamController.play(display.handler);
      } else if (display.settings.getState() == ScreencastFrameDisplay.State.play) {
        Log.info("Space bar toggle to pause.");
        display.webCamController.pause(true);
      }
      return;
    }

    // Repeats within 400 ms of the last seek don't seek; each adds one to seekStep so the next
    // seek jumps further.
    if (this.lastKeyTime > event.getWhen() - 400L) {
      ++this.seekStep;
      return;
    }

    int granularity = event.isShiftDown() ? 1000 : 100;
    long targetTime = -1L;

    if (event.getKeyCode() == 37) {
      // Example: startTime 2350, granularity 100, step 1: (23 - 1) * 100 = 2200, never below 0;
      // the forward case is capped at endTime.
      targetTime = Math.max(
          0L,
          (display.startTime / granularity - this.seekStep) * granularity);
    } else if (event.getKeyCode() == 39) {
      targetTime = Math.min(
          display.endTime,
          (display.startTime / granularity + this.seekStep) * granularity);
    }

    if (targetTime != -1L) {
      this.lastKeyTime = event.getWhen();
      display.webCamController.seek(targetTime, false, display.handler);
      this.seekStep = 1L;
    }
  }

  public void keyReleased(KeyEvent event) {
    // Releasing ends the burst, so the next press seeks at once with a step of one.
    this.lastKeyTime = 0L;
    this.seekStep = 1L;
  }
}
