package com.lorromex.capture;

import com.lorromex.display.ResizeListener;

import java.awt.Dimension;

/**
 * Updates the webcam maximum width, and the overlay when a webcam is present, whenever the display
 * is resized.
 */
class DimensionChangeHandler implements ResizeListener {
	final CaptureSession capture;

	DimensionChangeHandler(CaptureSession capture) {
		this.capture = capture;
	}

	@Override
	public void onResize(Dimension dimension) {
		long maxWidth = CaptureSession.computeMaxWidth(this.capture, dimension);
		// The recorder and overlay may be absent, so each is checked first.
		if (this.capture.recorder != null)
			this.capture.recorder.setWcMaxWidth(maxWidth);
		if (this.capture.webCam != null && this.capture.overlay != null)
			this.capture.overlay.refresh();
	}
}
