package com.lorromex.display;

import com.lorromex.LevelListener;

/**
 * Shows the level of the system audio line on its item while recording.
 */
class SliderValueListener implements LevelListener {

	final PlayerControlsRef ref;

	SliderValueListener(PlayerControlsRef ref) {
		this.ref = ref;
	}

	public void onLevel(int level) {
		if (ref.recorder.systemAudioSelector != null)
			ref.recorder.systemAudioSelector.onLevel(level);
	}
}
