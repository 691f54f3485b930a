package com.lorromex.display;

import com.lorromex.common.EventBus;

/**
 * Lets go of the player controls when their playback stops (ModPlayback.stopPlayback): they no
 * longer hear the skin's state changes or the keys (001 renders it as DisposeTask).
 */
class CleanupTask implements Runnable {

	final PlayerControls controls;

	CleanupTask(PlayerControls controls) {
		this.controls = controls;
	}

	public void run() {
		controls.settings.removeListener(controls.progressListener);
		EventBus.removeKeyListener(controls.keyListener);
	}
}
