/*
 * Resize handler for the player controls. When paused, it first seeks again to the current
 * position. It then rebuilds the items, renders the buffer and paints the controls panel at once
 * with that panel's own graphics.
 */
package com.lorromex.display;

import com.lorromex.SizeChangeListener;
import com.lorromex.common.Log;

class PlaybackListener
    implements SizeChangeListener
{

    final PlayerControls display;

    PlaybackListener(PlayerControls playercontrols)
    {
        display = playercontrols;
    }

    public void onResize()
    {
        Log.debug((Object)("Resizing PlayerControls - size:" + display.parentContainer.getWidth() + "x" + display.parentContainer.getHeight()));
        if (display.settings.getState() == com.lorromex.display.ScreencastFrameDisplay.State.pause)
            display.mediaController.seek(display.currentMS, false);
        display.buildItems();
        display.renderBuffer();
        display.controlsPanel.paint(display.controlsPanel.getGraphics());
    }
}
