/*
 * Space toggles between play and pause. While paused, the left and right arrows seek on a grid of
 * 100 units, or 1000 with Shift. Presses within 400 ms of the last seek only raise repeatCount, so
 * a later seek jumps that many steps; releasing a key resets both counters.
 */
package com.lorromex.display;

import com.lorromex.common.Logger;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ScrubKeyListener implements KeyListener {

    final RecordingControls display;
    long lastKeyTime;
    long repeatCount;

    ScrubKeyListener(RecordingControls d) {
        this.display = d;
        lastKeyTime = 0;
        repeatCount = 1;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent event) {
        // Every key except space is ignored unless the state is pause.
        if (display.config.getState() != ScreencastFrameDisplay.State.pause && event.getKeyCode() != KeyEvent.VK_SPACE) {
            return;
        }

        if (event.getKeyCode() == KeyEvent.VK_SPACE) {
            if (display.config.getState() == ScreencastFrameDisplay.State.pause) {
                Logger.debug((Object) ("Space bar toggle to play at pos: " + display.rangeStart));
                display.recorder.play(display.listener);
            }
            else if (display.config.getState() == ScreencastFrameDisplay.State.play) {
                Logger.debug((Object) "Space bar toggle to pause.");
                display.recorder.pause(true);
            }
            return;
        }

        // lastKeyTime is set only by a seek and cleared on release, and this check comes before
        // the key code test, so any key pressed in that window counts.
        if (lastKeyTime > event.getWhen() - 400) {
            // keys repeated within 400 ms widen the next step
            repeatCount++;
            return;
        }

        int multiplier = 100;
        if (event.isShiftDown())
            multiplier = 1000;

        long targetPos = -1;

        if (event.getKeyCode() == KeyEvent.VK_LEFT) {
            // Integer division snaps to the grid first: rangeStart 2345, step 100 and repeatCount
            // 1 give 2200 for left (floored at 0) or 2400 for right (capped at rangeEnd); with
            // Shift, left gives 1000.
            targetPos = Math.max(0, (display.rangeStart / multiplier - repeatCount) * multiplier);
        }
        else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
            targetPos = Math.min(display.rangeEnd, (display.rangeStart / multiplier + repeatCount) * multiplier);
        }

        if (targetPos != -1) {
            lastKeyTime = event.getWhen();
            display.recorder.seek(targetPos, false, display.listener);
            repeatCount = 1;
        }
    }

    public void keyReleased(KeyEvent e) {
        lastKeyTime = 0;
        repeatCount = 1;
    }
}
