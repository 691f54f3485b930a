/*
 * On every state change, rebuilds, resizes and re-renders the recording controls and refreshes the
 * control window layout. On entering capture, when the window is shown, not webcam-only and the
 * capture frame is inactive, it slides the window toward the bottom-right corner, 15 pixels in
 * from the edges.
 */
package com.lorromex.display;

import com.lorromex.common.Logger;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

class SlideInAnimator implements StateChangeListener<ScreencastFrameDisplay.State> {

    final int targetY;
    final RecordingControls frame;

    SlideInAnimator(final RecordingControls controls, final int bottomY) {
        this.frame = controls;
        this.targetY = bottomY;
    }

    public void onStateChanged(ScreencastFrameDisplay.State state) {
        this.frame.buildControls();
        this.frame.resizeToControls();
        this.frame.renderControls();
        this.frame.controlWindow.refreshLayout();
        if (state == ScreencastFrameDisplay.State.capture && !this.frame.webCamOnly && this.frame.controlWindow.isDisplayed() && !this.frame.captureFrame.isActive()) {
            int margin = 15;
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension windowSize = this.frame.controlWindow.getWindowSize();
            // A targetY of zero or less means the bottom of the screen is used.
            int bottom = this.targetY > 0 ? this.targetY : screenSize.height;
            Point target = new Point(screenSize.width - windowSize.width - margin, bottom - windowSize.height - margin);
            Point current = this.frame.controlWindow.getWindowLocation();
            int dx = target.x - current.x;
            int dy = target.y - current.y;
            int duration = 300;
            int stepDelay = 30;
            // 300 / 30 gives 10 steps; integer division drops remainders, so a dx of 105 gives
            // stepX 10 and the window moves 100 pixels.
            int steps = duration / stepDelay;
            int stepX = dx / steps;
            int stepY = dy / steps;
            // Move the control window towards the bottom-right corner in small steps.
            for (int step = 0; step < steps; step++) {
                try {
                    // Sleeps on the thread that delivered the state change, so that caller waits
                    // about 300 ms in all.
                    Thread.sleep(stepDelay);
                }
                catch (InterruptedException interruptedexception) {
                    Logger.error(interruptedexception);
                }
                current.translate(stepX, stepY);
                this.frame.controlWindow.setWindowLocation(current);
            }
        }
    }
}
