/*
 * On click, applies the player's range through the control bar's handler, then makes the control
 * bar window visible again.
 */
package com.lorromex.display;

class ApplyRangeAction implements ButtonAction
{
    final ControlBar controlBar;
    
    ApplyRangeAction(final ControlBar controlBar) {
        this.controlBar = controlBar;
    }
    
    public void onClick(final ToolbarButton toolbarButton) {
        this.controlBar.player.applyRange(this.controlBar.handler);
        this.controlBar.window.setWindowVisible(true);
    }
}
