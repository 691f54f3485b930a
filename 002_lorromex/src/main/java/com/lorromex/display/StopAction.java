package com.lorromex.display;

/**
 * Stop recording action handler
 */
 class StopAction implements ActionCallback {
	
	final RecordingControls owner;
	
	StopAction(RecordingControls owner) {
		this.owner = owner;
	}

	@Override
	public void handle(DisplayItem item) {
		// send command to recorder
		owner.recorder.stop();
		
		// rebuild the controls
		owner.buildControls();
		
		// update the component size to match new images
		owner.resizeToControls();
		
		// redraw the control panel
		owner.renderControls();
		owner.controlWindow.refresh();
	}

}
