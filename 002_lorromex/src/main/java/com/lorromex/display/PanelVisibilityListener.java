package com.lorromex.display;

/**
 * Refreshes the control panel each time its frame is shown, but only once a target is set.
 */
class PanelVisibilityListener implements FrameListener2
{
    final ControlPanel controlPanel;

    PanelVisibilityListener(ControlPanel controlPanel)
    {
        this.controlPanel = controlPanel;
    }

    public void onShow(DraggableFrame sender, boolean firstTime)
    {
        if(this.controlPanel.target != null)
        {
            this.controlPanel.refresh();
        }
    }

    public void onHide(DraggableFrame sender, boolean firstTime)
    {
    }

    public void onStateChange(DraggableFrame sender, boolean firstTime)
    {
    }
}
