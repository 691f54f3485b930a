package com.lorromex.capture;

/**
 * Pushes the recorder's current frame to the display; meant to run later, typically on the event
 * thread.
 */
class DeferredApplyRunnable implements Runnable {
	final CaptureController controller;

	DeferredApplyRunnable(CaptureController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.session.display.update(this.controller.session.recorder
				.getFrame());
	}
}
