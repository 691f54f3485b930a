package com.lorromex.display;

import com.lorromex.common.StatusListener;

/**
 * Shows the position on a ShowPosition item: position, end, and the end as time.
 */
class TimeDisplayListener implements StatusListener {

	final RecordingControls owner;
	final boolean usePlayRange;
	final DisplayItem item;

	TimeDisplayListener(RecordingControls owner, boolean usePlayRange, DisplayItem item) {
		this.owner = owner;
		this.usePlayRange = usePlayRange;
		this.item = item;
	}

	public void onProgress(long position) {
		long end = Math.min(usePlayRange ? owner.rangeEnd : owner.duration, owner.duration);
		end = Math.max(end, position);
		item.setLabels(RecordingControls.formatTimeText(owner, position, usePlayRange),
				RecordingControls.formatTimeText(owner, end, usePlayRange),
				RecordingControls.formatPosition(owner, end, usePlayRange));
	}

	public void onDone(boolean success) {
	}
}
