package com.lorromex.display;

/**
 * Keeps the control window under the region frame while the frame is resized.
 */
class ResizeBoundsListener implements FrameListener2 {

	final RecordingControls owner;

	ResizeBoundsListener(RecordingControls owner) {
		this.owner = owner;
	}

	public void onShow(ComponentPanel panel, boolean resizing) {
	}

	public void onStateChange(ComponentPanel panel, boolean resizing) {
		if (resizing)
			owner.repositionControlFrame();
	}

	public void onHide(ComponentPanel panel, boolean resizing) {
		owner.repositionControlFrame();
	}
}
