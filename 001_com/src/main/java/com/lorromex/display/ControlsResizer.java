/*
 * Resize listener for the display container. It logs the panel size, reshows the current frame
 * only while the display is paused, lays out the player and controls again, and repaints the
 * controls at once.
 */
package com.lorromex.display;

import com.lorromex.ResizeListener;
import com.lorromex.common.Log;

class ControlsResizer implements ResizeListener {
    final DisplayContainer display;

    ControlsResizer(DisplayContainer shim) {
        this.display = shim;
    }

    public void onResize() {
        Log.print("Resizing PlayerControls - size:" + display.panel.getWidth() + "x" + display.panel.getHeight());
        if (display.frameDisplay.getState() == ScreencastFrameDisplay.State.pause) display.controller.showFrame(display.currentFrame, false);
        display.layoutPlayer();
        display.layoutControls();
        display.playerControls.paint(display.playerControls.getGraphics());
    }
}
