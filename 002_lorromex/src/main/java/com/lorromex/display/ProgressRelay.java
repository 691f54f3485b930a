package com.lorromex.display;

import java.awt.EventQueue;

import com.lorromex.ProgressListener;

/**
 * Shows the frame rate reached against the chosen one on the FpsSelect item while recording.
 */
class ProgressRelay implements ProgressListener, Runnable {

	final RecordingControls owner;
	final DisplayItem item;
	final int fps;

	ProgressRelay(RecordingControls owner, DisplayItem item, int fps) {
		this.owner = owner;
		this.item = item;
		this.fps = fps;
	}

	public void update(int progress, int total) {
		item.setLabels(String.valueOf(progress), String.valueOf(total));
		EventQueue.invokeLater(this);
	}

	public void run() {
		owner.renderControls();
		owner.controlWindow.refresh();
	}
}
