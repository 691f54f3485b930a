package com.lorromex.display;

import java.awt.image.BufferedImage;

import com.lorromex.FrameListener;
import com.lorromex.TimedFrame;

/**
 * Shows the webcam frames of a playback in the webcam window.
 */
class FrameDataListener implements FrameListener {

	final RecordingControls owner;

	FrameDataListener(RecordingControls owner) {
		this.owner = owner;
	}

	public void onFrame(TimedFrame frame) {
		if (owner.webCamWindow != null && frame != null && frame.getImage() instanceof BufferedImage) {
			owner.webCamWindow.queueFrame((BufferedImage) frame.getImage(),
					(ScreencastFrameDisplay.State) owner.config.getState());
		}
	}
}
