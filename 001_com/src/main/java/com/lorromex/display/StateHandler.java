/*
 * Forwards each display state change to the event thread by queuing a StateApplyTask, so the
 * update runs there whichever thread reports the change.
 */
package com.lorromex.display;

import java.awt.EventQueue;

class StateHandler implements StateListener<ScreencastFrameDisplay.State>
{
    final DisplayContainer container;
    
    StateHandler(final DisplayContainer container) {
        this.container = container;
    }
    
    public void stateChanged(final ScreencastFrameDisplay.State state) {
        EventQueue.invokeLater(new StateApplyTask(this, state));
    }
}
