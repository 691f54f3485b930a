package com.lorromex.display;

/**
 * Seeks to the previous whole second, not before the start of the range.
 */
class SeekBackwardHandler implements ActionCallback {

	final RecordingControls playback;

	SeekBackwardHandler(RecordingControls playback) {
		this.playback = playback;
	}

	public void handle(DisplayItem button) {
		if (playback.currentTimeMS <= playback.rangeStart)
			return;
		long newTime = (playback.currentTimeMS - 1) / 1000 * 1000;
		if (newTime < playback.rangeStart)
			newTime = playback.rangeStart;
		playback.recorder.seek(newTime, false, playback.listener);
	}
}
