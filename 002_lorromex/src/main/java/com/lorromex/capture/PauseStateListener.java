package com.lorromex.capture;

import com.lorromex.display.ScreencastFrameDisplay.State;

import java.awt.EventQueue;

 class PauseStateListener implements CaptureStateListener {
	final CaptureSession capture;

	PauseStateListener(CaptureSession capture) {
		this.capture = capture;
	}


	/**
	 * flag true pauses the recorder unless the display already shows pause; false resumes it only
	 * from the pause state.
	 */
	@Override
	public void onStateChanged(boolean flag) {
		if (flag && this.capture.statusDisplay.getState() != State.pause) {
			this.capture.recorder.pause();
		} else if (!flag
				&& this.capture.statusDisplay.getState() == State.pause) {
			this.capture.paused = true;
			this.capture.recorder.resume();
		}
	}

	@Override
	public void onStateReset() {
		// Refresh is deferred to the event thread.
		EventQueue.invokeLater(new RefreshTask(this));
	}
}
