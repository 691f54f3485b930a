/*
 * On the event thread, pushes the position and the trimmed total time into every PositionSlider or
 * PositionTime control. It re-renders the buffer and repaints the controls panel only when at
 * least one such control was updated.
 */
package com.lorromex.display;

import java.util.List;

class SliderRefreshTask implements Runnable
{
    final PlaybackTimeListener listener;
    
    SliderRefreshTask(final PlaybackTimeListener listener) {
        this.listener = listener;
    }
    
    public void run() {
        // Controls are null once the container has been torn down, so there is nothing to update.
        if (this.listener.container.controls == null) {
            return;
        }
        boolean updated = false;
        for (final ToolbarButton toolbarButton : (List<ToolbarButton>) this.listener.container.controls) {
            if (toolbarButton.getType().equals("PositionSlider") || toolbarButton.getType().equals("PositionTime")) {
                // The total passed is the length minus both trims, e.g. 60000 - 5000 - 10000 =
                // 45000 ms.
                toolbarButton.setPositionValues(DisplayContainer.access$3700(this.listener.container, this.listener.container.positionMS, toolbarButton), DisplayContainer.access$3800(this.listener.container, this.listener.container.totalMS - this.listener.container.leadTrimInt - this.listener.container.tailTrimInt, toolbarButton));
                updated = true;
            }
        }
        if (updated) {
            this.listener.container.renderBuffer();
            this.listener.container.controlsPanel.paint(this.listener.container.controlsPanel.getGraphics());
        }
    }
}
