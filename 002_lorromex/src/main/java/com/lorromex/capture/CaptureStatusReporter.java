package com.lorromex.capture;

import com.lorromex.capture.tasks.TaskReporter;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

/**
 * Forwards task status to the page as JS callback events tagged with the capture id.
 */
final class CaptureStatusReporter implements TaskReporter {
	final CaptureApplet applet;
	final String captureId;

	CaptureStatusReporter(CaptureApplet applet, String captureId) {
		this.applet = applet;
		this.captureId = captureId;
	}

	@Override
	public void setStatus(String text) {
		// Each status update marks the capture's temp data as recording before the page is told.
		boolean ok = TempDirectory.markRecording(applet.getCaptureId());
		if (!ok) {
			Logger.warn("Failed to setup ignore while capturing for capture Id: "
					+ applet.getCaptureId());
		}
		applet.getJsCallBack().call(captureId,
				new String[] { "starting", text });
	}

	@Override
	public void setProgress(int max) {
		// The "pausing" event carries the max value as a string.
		applet.getJsCallBack().call(captureId,
				new String[] { "pausing", String.valueOf(max) });
	}

	@Override
	public void showError(int error) {
		applet.getJsCallBack().call(captureId,
				new String[] { "capturing", String.valueOf(error) });
	}

	@Override
	public void reportResult(int code, String msg) {
		applet.getJsCallBack().call(
				captureId,
				new String[] { "done", String.valueOf(code), msg });
	}

	@Override
	public void cancel() {
		// Cancellation is reported as an "error" event with code -1.
		applet.getJsCallBack().call(captureId,
				new String[] { "error", String.valueOf(-1) });
	}
}
