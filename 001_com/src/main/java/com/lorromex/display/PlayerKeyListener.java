package com.lorromex.display;

import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Keyboard playback control: space toggles play and pause, S and E set trim points, R resets, and
 * arrows seek.
 */
class PlayerKeyListener implements KeyListener {
  final PlayerPanel player;
  long lastEventTime;
  long seekStep;

  PlayerKeyListener(PlayerPanel owner) {
    this.player = owner;
    lastEventTime = 0;
    seekStep = 1;
  }

  public void keyTyped(KeyEvent event) {}

  public void keyPressed(KeyEvent event) {
    // ignore keys pressed together with the platform's shortcut modifier
    boolean commandDown = (event.isControlDown() && !OsUtil.isMacOsX()) || (event.isMetaDown() && OsUtil.isMacOsX());
    if (commandDown) {
      return;
    }

    long seedPlayerTime = this.player.position;
    // Uses the seek target unless the playhead has moved more than 100 ms from it, so fast
    // repeated keys build on the pending seek.
    if (Math.abs(this.player.position - this.player.seekPosition) > 100) {
      seedPlayerTime = this.player.position;
    } else {
      seedPlayerTime = this.player.seekPosition;
    }

    if (event.getKeyCode() == KeyEvent.VK_SPACE) {
      if (this.player.style.getProfile() == ScreencastFrameDisplay.State.pause) {
        Log.info("Space bar toggle to play at pos: " + player.position);
        this.player.playback.playFrom(player.position);
      } else if (player.style.getProfile() == ScreencastFrameDisplay.State.play) {
        Log.info("Space bar toggle to pause.");
        this.player.playback.pause();
      }
      return;
    }

    if (event.getKeyCode() == KeyEvent.VK_S) {
      Log.info("S key pressed.");
      int start = (int) seedPlayerTime + this.player.startTrim;
      // The start trim is applied only when it leaves a nonzero span before the end trim.
      if (this.player.duration - this.player.endTrim - start != 0) {
        this.player.startTrim = start;
        PlayerPanel.setStartOffset(this.player, player.startTrim);
        player.seekTo(0, false);
      }
    } else if (event.getKeyCode() == KeyEvent.VK_R) {
      Log.info("R key pressed.");
      this.player.reset();
    } else if (event.getKeyCode() == KeyEvent.VK_E) {
      Log.info("E key pressed.");
      // Sets the end trim so playback stops one step before the current point.
      int end = (int) (this.player.duration - (seedPlayerTime + player.startTrim));
      end--;
      if (this.player.duration - end - this.player.startTrim != 0) {
        this.player.endTrim = end;
        PlayerPanel.setEndOffset(this.player, player.endTrim);
        player.seekTo(this.player.duration - this.player.endTrim, false);
      }
    }

    // Presses less than 400 ms after the last seek only grow the step and do not seek; release
    // resets both.
    if (this.lastEventTime > event.getWhen() - 400) {
      this.seekStep++;
    } else {
      int timeBy = (event.isShiftDown()) ? 1000 : 100;

      long seekTo = -1;

      if (event.getKeyCode() == KeyEvent.VK_LEFT) {
        Log.info("==== LEFT ARROW seek -" + timeBy);
        // Snaps to the step grid, e.g. position 2350, step 1, by 100 gives 2200, never below 0.
        seekTo = Math.max(0, ((this.player.position / timeBy) - this.seekStep) * timeBy);

      } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
        Log.info("==== RIGHT ARROW seek +" + timeBy);
        seekTo = Math.min(this.player.duration - this.player.startTrim - this.player.endTrim, ((this.player.position / timeBy) + this.seekStep) * timeBy);

      } else if (event.getKeyCode() == KeyEvent.VK_UP) {
        seekTo = this.player.playback.nextFrameTime(this.player.position);
        Log.info("==== UP ARROW seek next frame: " + seekTo);
        // With no next frame, seeks to the end of the trimmed span.
        if (seekTo == -1) {
          seekTo = this.player.duration - this.player.startTrim - this.player.endTrim;
        }
      }
      if (seekTo != -1) {
        this.lastEventTime = event.getWhen();
        // Seek positions are relative to the trimmed start, so the start trim is added back.
        player.seekTo(seekTo + this.player.startTrim, false);
        this.seekStep = 1;
      }
    }
  }

  public void keyReleased(KeyEvent event) {
    this.lastEventTime = 0;
    this.seekStep = 1;
  }

}
