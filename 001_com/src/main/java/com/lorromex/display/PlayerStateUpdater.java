/*
 * On a press, shows the status named by key for that button, then paints the canvas at once with
 * its own Graphics instead of waiting for a repaint.
 */
package com.lorromex.display;

class PlayerStateUpdater implements Action
{
    final String key;
    final DisplayContainer controls;

    PlayerStateUpdater(DisplayContainer controls, String key)
    {
        this.controls = controls;
        this.key = key;
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        controls.playback.showStatus(key, selection);

        controls.canvas.paint(controls.canvas.getGraphics());
    }
}
