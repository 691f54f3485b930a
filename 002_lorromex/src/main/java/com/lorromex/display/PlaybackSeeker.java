/*
 * Seeks the recorder to the range start truncated to a multiple of 1000, minus 1000 and floored at
 * zero, so 5500 gives 4000; a range start of zero does nothing.
 */
package com.lorromex.display;

class PlaybackSeeker implements ActionCallback {
	final RecordingControls owner;
	
	PlaybackSeeker (RecordingControls  controls) {
		owner = controls;
	}
    
	public void handle (DisplayItem source) {
        if (owner.rangeStart == 0) return;
        long timeMillis = (owner.rangeStart / 1000 - 1) * 1000;
        if (timeMillis < 0) { timeMillis = 0; }
        owner.recorder.seek (timeMillis, false, owner.listener);
    }
    
}
