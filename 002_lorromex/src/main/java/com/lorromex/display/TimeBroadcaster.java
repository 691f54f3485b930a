package com.lorromex.display;

import java.util.ArrayList;

import com.lorromex.common.StatusListener;

/**
 * Hears the recorder's position and hands it to the time items of the controls, then repaints
 * the bar.
 */
class TimeBroadcaster implements StatusListener {

	final RecordingControls owner;

	TimeBroadcaster(RecordingControls owner) {
		this.owner = owner;
	}

	public void onProgress(long position) {
		owner.currentTimeMS = position;
		for (Object l : new ArrayList(owner.timeListeners)) {
			((StatusListener) l).onProgress(position);
		}
		owner.renderControls();
		owner.controlWindow.refresh();
	}

	public void onDone(boolean success) {
		for (Object l : new ArrayList(owner.timeListeners)) {
			((StatusListener) l).onDone(success);
		}
	}
}
