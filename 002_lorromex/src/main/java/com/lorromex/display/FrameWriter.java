package com.lorromex.display;

/**
 * ToggleAnnotate: hands the button on to the recorder, which turns drawing on or off, and shows
 * the new state.
 */
class FrameWriter implements ActionCallback {

	final RecordingControls owner;

	FrameWriter(RecordingControls owner) {
		this.owner = owner;
	}

	public void handle(DisplayItem item) {
		owner.recorder.forwardEvent(item.getType(), item);
		item.setToggled(owner.recorder.isAnnotating());
		owner.renderControls();
		owner.controlWindow.refresh();
	}
}
