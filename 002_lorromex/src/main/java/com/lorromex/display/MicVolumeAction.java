package com.lorromex.display;

import java.awt.EventQueue;

import com.lorromex.capture.MicSetup;

/**
 * MicVolume: opens the microphone setup window (MicSetupRunnable) on the event thread.
 */
class MicVolumeAction implements ActionCallback {

	final RecordingControls owner;
	final DisplayItem event;
	MicSetup micSetup;

	MicVolumeAction(RecordingControls owner, DisplayItem event) {
		this.owner = owner;
		this.event = event;
	}

	public void handle(DisplayItem item) {
		EventQueue.invokeLater(new MicSetupRunnable(this));
	}
}
