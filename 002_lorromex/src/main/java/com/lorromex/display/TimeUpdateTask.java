package com.lorromex.display;

/**
 * Task to run when next time update is triggered
 */
class TimeUpdateTask implements Runnable {
	
	final TimeUpdateListener listener;
	
	TimeUpdateTask(TimeUpdateListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		long endTime = listener.useRange ? listener.owner.rangeEnd : listener.owner.duration;
		endTime = Math.min(endTime, listener.owner.duration);
		// Without a range, the end time is the duration rounded up to a whole minute: 61000 ms
		// becomes 120000, and anything under 60000 is kept as is.
		if (listener.useRange == false) {
			// round duration up to the next full minute
			endTime = (listener.owner.duration / 60000L) * 60000L;
			// An exact multiple of a minute, including exactly 60000, stays unchanged.
			if (listener.owner.duration % 60000L != 0 && listener.owner.duration > 60000L) endTime += 60000L;
			else if (listener.owner.duration < 60000L) endTime = listener.owner.duration;
		}
		
		// get current
		long currentTime = Math.min(listener.owner.rangeStart, listener.owner.duration);
		
		// show time for start and end time, and clock for end time
		listener.item.setText(RecordingControls.formatTime(listener.owner, currentTime, listener.useRange), 
				RecordingControls.formatTime(listener.owner, endTime, listener.useRange),
				RecordingControls.formatTimeText(listener.owner, endTime, listener.useRange));
		// setText must come before rendering, because it changes the item's width.
		listener.owner.renderControls();
		listener.owner.controlWindow.refresh();
	}
	
}
