package com.lorromex.display;

import java.awt.Dimension;

/**
 * Shows the capture size ("W x H") on the size item while the region frame is resized.
 */
class ResizeSizeLabelListener implements FrameListener2 {

	final RecordingControls owner;
	final DisplayItem item;

	ResizeSizeLabelListener(RecordingControls owner, DisplayItem item) {
		this.owner = owner;
		this.item = item;
	}

	public void onShow(ComponentPanel panel, boolean resizing) {
	}

	public void onStateChange(ComponentPanel panel, boolean resizing) {
		if (!resizing)
			return;
		Dimension d = owner.captureFrame.getCaptureArea().getSize();
		item.setLabels(new String[] {d.width + " x " + d.height});
		owner.renderControls();
		owner.controlWindow.refresh();
	}

	public void onHide(ComponentPanel panel, boolean resizing) {
		onStateChange(panel, resizing);
	}
}
