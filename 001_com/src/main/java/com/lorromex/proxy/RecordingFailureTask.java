/*
 * Marks the active capture RecordingError, records the cause and saves the list, under
 * owner.session's lock.
 */
package com.lorromex.proxy;

import com.lorromex.proxy.Capture.CaptureState;

class RecordingFailureTask implements Runnable {

	final boolean force;
	final PositionTracker owner;
	
	RecordingFailureTask(PositionTracker owner, boolean force) {
		this.owner = owner;
		this.force = force;
	}
	
	public void run() {
		synchronized (owner.session) {
			// A forced run acts only when owner.warned is already set.
			if (force && !owner.warned) {
				return;
			}
			if (owner.session.activeCapture != null) {
				owner.session.activeCapture.setCaptureState(CaptureState.RecordingError);
				owner.session.determineCaptureError(owner.session.activeCapture);
				owner.session.saveCaptures();
			}
		}
	}

}
