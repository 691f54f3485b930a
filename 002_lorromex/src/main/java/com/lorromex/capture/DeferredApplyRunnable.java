package com.lorromex.capture;

/**
 * Refreshes the session's windows; meant to run later, typically on the event
 * thread.
 */
class DeferredApplyRunnable implements Runnable {
	final CaptureController controller;

	DeferredApplyRunnable(CaptureController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.refreshDisplay();
	}
}
