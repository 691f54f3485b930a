/*
 * Applies a captured playback state to the player controls when run. The pause state pauses the
 * image container and any other state unpauses it; the controls are then rebuilt, rendered and
 * painted at once.
 */
package com.lorromex.display;

class StateApplier
    implements Runnable
{

    final StateListener owner;
    final com.lorromex.display.ScreencastFrameDisplay.State state;

    StateApplier(StateListener statelistener, com.lorromex.display.ScreencastFrameDisplay.State state1)
    {
        owner = statelistener;
        state = state1;
    }

    public void run()
    {
        owner.controls.imageContainer.setPaused(state == com.lorromex.display.ScreencastFrameDisplay.State.pause);
        owner.controls.buildItems();
        owner.controls.renderBuffer();
        owner.controls.controlsPanel.paint(owner.controls.controlsPanel.getGraphics());
    }
}
