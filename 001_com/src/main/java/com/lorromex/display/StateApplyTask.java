/*
 * A Runnable that marks the player image paused exactly when the state is pause, then lays out the
 * player and controls of the handler's display and repaints the controls immediately.
 */
package com.lorromex.display;

class StateApplyTask implements Runnable {
    final ScreencastFrameDisplay.State state;
    final StateHandler handler;

    StateApplyTask(StateHandler handler, ScreencastFrameDisplay.State state) {
        this.handler = handler;
        this.state = state;
    }

    public void run() {
        handler.display.playerImage.setPaused(state == ScreencastFrameDisplay.State.pause);
        handler.display.layoutPlayer();
        handler.display.layoutControls();
        handler.display.playerControls.paint(handler.display.playerControls.getGraphics());
    }
}
