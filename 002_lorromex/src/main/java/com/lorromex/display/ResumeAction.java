package com.lorromex.display;

/**
 * Resume recording action handler
 */
 class ResumeAction implements ActionCallback {
	
	final RecordingControls owner;
	
	ResumeAction(RecordingControls owner) {
		this.owner = owner;
	}
	
	@Override
	public void handle(DisplayItem item) {
		// Resumes recording with the owner's listener.
		owner.recorder.resume(owner.listener);
		
		// mark the control window active
		owner.controlWindow.setActive(true);
	}
	
}
