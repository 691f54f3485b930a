package com.lorromex.display;

import com.lorromex.common.StatusListener;

/**
 * Hands the recording position and its end on to the controls' time listener.
 */
class KeyPressForwarder implements StatusListener {

	final PlayerControlsRef ref;

	KeyPressForwarder(PlayerControlsRef ref) {
		this.ref = ref;
	}

	public void onProgress(long position) {
		if (ref.recorder.listener != null)
			ref.recorder.listener.onProgress(position);
	}

	public void onDone(boolean success) {
		if (ref.recorder.listener != null)
			ref.recorder.listener.onDone(success);
	}
}
