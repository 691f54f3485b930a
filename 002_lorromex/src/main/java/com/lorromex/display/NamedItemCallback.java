package com.lorromex.display;

/**
 * A ControlButton: tells the recorder which button was pressed, by its control id.
 */
class NamedItemCallback implements ActionCallback {

	final RecordingControls owner;
	final String buttonId;

	NamedItemCallback(RecordingControls owner, String buttonId) {
		this.owner = owner;
		this.buttonId = buttonId;
	}

	public void handle(DisplayItem item) {
		owner.recorder.forwardEvent(buttonId, item);
	}
}
