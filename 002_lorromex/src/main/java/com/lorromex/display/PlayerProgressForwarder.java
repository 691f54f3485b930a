package com.lorromex.display;

import com.lorromex.common.StatusListener;

import java.util.List;

/**
 * Forwards progress callbacks to a collection of other listeners
 */
 class PlayerProgressForwarder implements StatusListener {

	// ****************************** Fields ****************************** //
	
	final PlayerControlsRef ref;
	
	// ****************************** Constructors ****************************** //
	
	/**
	 * Constructor
	 */
	PlayerProgressForwarder(PlayerControlsRef controls) {
		// The controls are reached through a reference holder, so every callback reads its current
		// controls.
		this.ref = controls;
	}
	
	// ****************************** Operations ****************************** //
	
	/**
	 * Forwards to registered listeners
	 */
	public void onProgress(long progress) {
		// record the position
		ref.recorder.rangeStart = progress;
		
		// copy for future use
		ref.recorder.rangeEnd = progress;
		
		// Listeners receive the position that was just stored, and lastPosition keeps the same
		// value.
		for (StatusListener l : (List<StatusListener>) ref.recorder.timeListeners) {
			l.onProgress(ref.recorder.rangeStart);
		}
	}

	@Override
	public void onDone(boolean error) {
		// Completion is forwarded to every listener with the same error flag.
		for (StatusListener l : (List<StatusListener>) ref.recorder.timeListeners) {
			l.onDone(error);
		}
	}

}
