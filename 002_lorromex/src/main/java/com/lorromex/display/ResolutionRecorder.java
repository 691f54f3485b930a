package com.lorromex.display;

import java.awt.Dimension;

import com.lorromex.SizeListener;

/**
 * Collects the sizes the webcam reports.
 */
class ResolutionRecorder implements SizeListener {

	final RecordingControls owner;

	ResolutionRecorder(RecordingControls owner) {
		this.owner = owner;
	}

	public void onResize(int w, int h) {
		Dimension d = new Dimension(w, h);
		if (!owner.webCamSizes.contains(d))
			owner.webCamSizes.add(d);
	}
}
