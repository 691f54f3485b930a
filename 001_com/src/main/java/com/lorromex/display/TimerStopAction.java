/*
 * Button action that stops the container's playback; the clicked button is ignored.
 */
package com.lorromex.display;

class TimerStopAction implements ButtonAction
{
    final DisplayContainer container;
    
    TimerStopAction(final DisplayContainer container) {
        this.container = container;
    }
    
    public void onClick(final ToolbarButton toolbarButton) {
        this.container.playback.stop();
    }
}
