package com.lorromex.display;

import java.awt.EventQueue;

import com.lorromex.ProgressListener;

/**
 * Shows the frame rate reached against the chosen one on the FpsSelect item while recording;
 * ResizeRunnable puts it on the item on the event thread.
 */
class ProgressRelay implements ProgressListener {

	final RecordingControls controller;
	final DisplayItem event;
	final int index;

	ProgressRelay(RecordingControls controller, DisplayItem event, int index) {
		this.controller = controller;
		this.event = event;
		this.index = index;
	}

	public void update(int progress, int total) {
		EventQueue.invokeLater(new ResizeRunnable(this, progress, total));
	}
}
