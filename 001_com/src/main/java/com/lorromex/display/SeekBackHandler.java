/*
 * Seeks the webcam controller back to the whole second before the current start time.
 */
package com.lorromex.display;

class SeekBackHandler implements Action
{
    final ControlBar controller;

    SeekBackHandler(ControlBar controller)
    {
        this.controller = controller;
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        // At a start time of 0 nothing happens.
        if (controller.startTime == 0)
        {
            return;
        }

        // Truncates to whole seconds and then steps back one: 3500 ms gives 2000, and 800 gives
        // -1000, which is clamped to 0 below.
        long newTime = (controller.startTime / 1000 - 1) * 1000;

        if (newTime < 0)
        {
            newTime = 0;
        }

        controller.webCamController.seek(newTime, false, controller.handler);
    }
}
