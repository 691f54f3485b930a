package com.lorromex.display;

import com.lorromex.common.StatusListener;

/**
 * Shows the current position and the total on a PositionTime item.
 */
class ItemTimerListener implements StatusListener {

	final RecordingControls owner;
	final DisplayItem item;
	final long duration;

	ItemTimerListener(RecordingControls owner, DisplayItem item, long duration) {
		this.owner = owner;
		this.item = item;
		this.duration = duration;
	}

	public void onProgress(long position) {
		item.setLabels(RecordingControls.formatCurrent(owner, position, item),
				RecordingControls.formatTotal(owner, Math.max(duration, position), item));
	}

	public void onDone(boolean success) {
	}
}
