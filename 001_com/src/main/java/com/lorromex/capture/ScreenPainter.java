/*
 * Runnable that paints the level panel straight into its current Graphics instead of calling
 * repaint.
 */
package com.lorromex.capture;

class ScreenPainter implements Runnable {
    final LevelMeterListener owner;

    ScreenPainter(LevelMeterListener levelMeterListener) {
        owner = levelMeterListener;
    }

    public void run() {
        owner.setup.levelPanel.paint(owner.setup.levelPanel.getGraphics());
    }
}
