/*
 * Stores the captured seconds on the active capture and saves the list, under owner.session's
 * lock; it does nothing without an active capture.
 */
package com.lorromex.proxy;

class CapturedSecondsTask implements Runnable {
	final int seconds;
	
	final PositionTracker owner;

	CapturedSecondsTask(PositionTracker owner, int seconds) {
		this.owner = owner;
		this.seconds = seconds;
	}

	public void run() {
		synchronized (owner.session) {
			if (owner.session.activeCapture != null) {
				owner.session.activeCapture.setCapturedSeconds(seconds);
				owner.session.saveCaptures();
			}
		}
	}	
}
