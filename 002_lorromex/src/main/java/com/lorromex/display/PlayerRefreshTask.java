package com.lorromex.display;

/**
 * Releases the recording controls on the event thread.
 */
class PlayerRefreshTask implements Runnable {

	final RecordingControls owner;

	PlayerRefreshTask(RecordingControls owner) {
		this.owner = owner;
	}

	public void run() {
		owner.release();
	}
}
