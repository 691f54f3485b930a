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
        // The image is anchored relatively only in pause. Rebuild, render and paint then follow
        // the same order as on resize.
        owner.display.imageContainer.setRelativeAnchor(state == com.lorromex.display.ScreencastFrameDisplay.State.pause);
        owner.display.buildItems();
        owner.display.renderBuffer();
        owner.display.controlsPanel.paint(owner.display.controlsPanel.getGraphics());
    }
}
