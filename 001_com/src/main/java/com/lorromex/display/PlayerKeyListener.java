/*
 * Keyboard control of playback and trimming on a PlayerControls instance. Space toggles play and
 * pause, S and E set the lead-in and the trailing trim from the current time, R requests an
 * update, and the arrow keys seek. Arrow auto-repeat is throttled: keys that arrive within 400 ms
 * of the last seek only enlarge seekStep, and the next seek moves by that many units before
 * seekStep goes back to 1.
 */
package com.lorromex.display;

import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class PlayerKeyListener implements KeyListener {
  final PlayerControls player;
  long lastEventTime;
  long seekStep;

  PlayerKeyListener(PlayerControls owner) {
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

    // Uses requestedMS when it is within 100 ms of currentMS, otherwise currentMS.
    long seedPlayerTime = this.player.currentMS;
    if (Math.abs(this.player.currentMS - this.player.requestedMS) > 100) {
      seedPlayerTime = this.player.currentMS;
    } else {
      seedPlayerTime = this.player.requestedMS;
    }

    if (event.getKeyCode() == KeyEvent.VK_SPACE) {
      if (this.player.settings.getState() == ScreencastFrameDisplay.State.pause) {
        Log.info("Space bar toggle to play at pos: " + player.currentMS);
        this.player.mediaController.seekTo(player.currentMS);
      } else if (player.settings.getState() == ScreencastFrameDisplay.State.play) {
        Log.info("Space bar toggle to pause.");
        this.player.mediaController.pause();
      }
      return;
    }

    if (event.getKeyCode() == KeyEvent.VK_S) {
      Log.info("S key pressed.");
      int start = (int) seedPlayerTime + this.player.leadInMS;
      if (this.player.durationMS - this.player.trimLengthMS - start != 0) {
        this.player.leadInMS = start;
        PlayerControls.setLeadIn(this.player, player.leadInMS);
        player.seekClamped(0, false);
      }
    } else if (event.getKeyCode() == KeyEvent.VK_R) {
      Log.info("R key pressed.");
      this.player.updateLater();
    } else if (event.getKeyCode() == KeyEvent.VK_E) {
      Log.info("E key pressed.");
      // Example: duration 10000, lead-in 1000 and time 4000 give end 4999. It is kept because
      // 10000 - 4999 - 1000 is 4001, and then the player seeks to 5001.
      int end = (int) (this.player.durationMS - (seedPlayerTime + player.leadInMS));
      end--;
      if (this.player.durationMS - end - this.player.leadInMS != 0) {
        this.player.trimLengthMS = end;
        PlayerControls.setTrailIn(this.player, player.trimLengthMS);
        player.seekClamped(this.player.durationMS - this.player.trimLengthMS, false);
      }
    }

    // S, R and E also reach this throttle, though only the arrow keys produce a seek.
    if (this.lastEventTime > event.getWhen() - 400) {
      this.seekStep++;
    } else {
      int timeBy = (event.isShiftDown()) ? 1000 : 100;

      long seekTo = -1;

      if (event.getKeyCode() == KeyEvent.VK_LEFT) {
        Log.info("==== LEFT ARROW seek -" + timeBy);
        // Snaps to the unit grid and never goes below 0: current 2350 with 100 ms units and step 1
        // gives 2200. Right with the same values gives 2400, capped at the trimmed length.
        seekTo = Math.max(0, ((this.player.currentMS / timeBy) - this.seekStep) * timeBy);

      } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
        Log.info("==== RIGHT ARROW seek +" + timeBy);
        seekTo = Math.min(this.player.durationMS - this.player.leadInMS - this.player.trimLengthMS, ((this.player.currentMS / timeBy) + this.seekStep) * timeBy);

      } else if (event.getKeyCode() == KeyEvent.VK_UP) {
        seekTo = this.player.mediaController.getPlaybackPosition(this.player.currentMS);
        Log.info("==== UP ARROW seek next frame: " + seekTo);
        // A result of -1 from the controller means there is no next position, so the seek goes to
        // the end of the trimmed range.
        if (seekTo == -1) {
          seekTo = this.player.durationMS - this.player.leadInMS - this.player.trimLengthMS;
        }
      }
      if (seekTo != -1) {
        this.lastEventTime = event.getWhen();
        player.seekClamped(seekTo + this.player.leadInMS, false);
        this.seekStep = 1;
      }
    }
  }

  /**
   * Releasing the key resets the throttle, so the next press seeks at once.
   */
  public void keyReleased(KeyEvent event) {
    this.lastEventTime = 0;
    this.seekStep = 1;
  }

}
