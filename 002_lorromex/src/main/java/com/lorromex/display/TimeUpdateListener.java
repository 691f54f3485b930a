package com.lorromex.display;

import com.lorromex.common.StatusListener;

import java.awt.EventQueue;

/**
 * Updates the time text of a display item when progress is reported
 */
 class TimeUpdateListener implements StatusListener {

	// ****************************** Fields ****************************** //
	
	final RecordingControls owner;
	/**
	 * useRange decides whether the end time comes from the range end or from the rounded duration.
	 */
	final boolean useRange;
	final DisplayItem item;
	
	// ****************************** Constructors ****************************** //
	
	/**
	 * Constructor
	 */
	TimeUpdateListener(RecordingControls owner, boolean useRange, DisplayItem item) {
		this.owner = owner;
		this.useRange = useRange;
		this.item = item;
	}

	@Override
	public void onProgress(long time) {
		// ensure we are in the event queue
		EventQueue.invokeLater(new TimeUpdateTask(this));
	}

	@Override
	public void onDone(boolean error) {
		// noop
	}
	
}
