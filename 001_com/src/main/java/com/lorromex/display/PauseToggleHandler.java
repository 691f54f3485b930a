/*
 * Flips the capture frame's running state on each press, so a running frame stops and a stopped
 * frame runs.
 */
package com.lorromex.display;

class PauseToggleHandler implements Action
{
    final ControlBar controller;

    PauseToggleHandler(ControlBar controller)
    {
        this.controller = controller;
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        controller.captureFrame.setRunning(!controller.captureFrame.isRunning());
    }
}
