/*
 * On click, shows the player panel and also shows the webcam window if one exists but is hidden.
 */
package com.lorromex.display;

class ShowPanelAction implements ButtonAction
{
    final ControlBar controlBar;
    
    ShowPanelAction(final ControlBar controlBar) {
        this.controlBar = controlBar;
    }
    
    public void onClick(final ToolbarButton toolbarButton) {
        this.controlBar.player.setPanelVisible(true);
        if (this.controlBar.webCamWindow != null && !this.controlBar.webCamWindow.isWindowVisible()) {
            this.controlBar.webCamWindow.setWindowVisible(true);
        }
    }
}
