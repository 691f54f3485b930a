package com.lorromex.display;

import com.lorromex.ProgressListener;

import java.awt.EventQueue;

class ProgressRelay implements ProgressListener {

	final DisplayItem event;
	final int index;
	final RecordingControls controller;

	ProgressRelay(RecordingControls controller, DisplayItem event, int index) {
		this.controller = controller;
		this.event = event;
		this.index = index;
	}

	@Override
	public void update(int value, final int width) {
		// Progress may arrive off the UI thread, so the resize is posted to the Swing event queue.
		EventQueue.invokeLater(new ResizeRunnable(this, value, width));
	}

}
