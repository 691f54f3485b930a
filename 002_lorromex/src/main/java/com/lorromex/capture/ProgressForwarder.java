package com.lorromex.capture;

import com.lorromex.common.StatusListener;

/**
 * Records upload progress on the session before passing it to the delegate.
 */
class ProgressForwarder implements StatusListener {
	final StatusListener delegate;
	final CaptureController controller;

	ProgressForwarder(CaptureController controller, StatusListener delegate) {
		this.controller = controller;
		this.delegate = delegate;
	}

	@Override
	public void onProgress(long progress) {
		this.controller.session.progress = progress;
		this.delegate.onProgress(progress);
	}

	@Override
	public void onDone(boolean success) {
		this.delegate.onDone(success);
	}
}
