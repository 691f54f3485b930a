/*
 * Frame listener for a control panel: when a component panel is shown and the panel has a menu,
 * its popup is hidden; hide and state changes do nothing.
 */
package com.lorromex.display;

class PanelVisibilityListener implements FrameListener2
{
    final ControlPanel controlPanel;

    PanelVisibilityListener(ControlPanel controlPanel)
    {
        this.controlPanel = controlPanel;
    }

    public void onShow(ComponentPanel sender, boolean firstTime)
    {
        if(this.controlPanel.menu != null)
        {
            this.controlPanel.hidePopup();
        }
    }

    public void onHide(ComponentPanel sender, boolean firstTime)
    {
    }

    public void onStateChange(ComponentPanel sender, boolean firstTime)
    {
    }
}
