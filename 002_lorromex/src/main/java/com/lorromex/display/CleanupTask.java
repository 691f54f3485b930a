package com.lorromex.display;

/**
 * Renders and repaints the player controls on the event thread.
 */
class CleanupTask implements Runnable {

	final PlayerControls controls;

	CleanupTask(PlayerControls controls) {
		this.controls = controls;
	}

	public void run() {
		controls.renderBuffer();
		controls.controlsPanel.repaint();
	}
}
