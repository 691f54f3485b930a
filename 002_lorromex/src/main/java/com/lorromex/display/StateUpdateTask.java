package com.lorromex.display;

/**
 * Rebuilds and repaints the player controls for a new display state, on the event thread.
 */
class StateUpdateTask implements Runnable {

	final StateListener listener;
	final ScreencastFrameDisplay.State state;

	StateUpdateTask(StateListener listener, ScreencastFrameDisplay.State state) {
		this.listener = listener;
		this.state = state;
	}

	public void run() {
		PlayerControls controls = listener.controls;
		controls.buildItems();
		controls.renderBuffer();
		controls.controlsPanel.repaint();
	}
}
