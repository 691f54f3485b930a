package com.lorromex.display;

import java.awt.Point;
import java.util.List;

/**
 * A click on the ShowPosition bar seeks there; within 5 px of a section mark it seeks to the mark.
 */
class TruncateSeekHandler implements ActionCallback {

	final RecordingControls owner;
	final DisplayItem item;
	final int leftWidth;
	final int rightWidth;
	final List pixels;
	final List targets;
	final String trimText;

	TruncateSeekHandler(RecordingControls owner, DisplayItem item, int leftWidth, int rightWidth, List pixels,
			List targets, String trimText) {
		this.owner = owner;
		this.item = item;
		this.leftWidth = leftWidth;
		this.rightWidth = rightWidth;
		this.pixels = pixels;
		this.targets = targets;
		this.trimText = trimText;
	}

	public void handle(DisplayItem source) {
		Point p = item.getMousePoint();
		int width = item.getSize().width - leftWidth - rightWidth;
		if (p == null || width <= 0)
			return;
		int x = Math.max(0, Math.min(width, p.x - leftWidth));
		long end = Math.min(owner.rangeEnd, owner.duration);
		long pos = end * x / width;
		for (int i = 0; i < pixels.size(); i++) {
			if (Math.abs(((Integer) pixels.get(i)).intValue() - x) <= 5) {
				pos = ((Long) targets.get(i)).longValue();
				break;
			}
		}
		owner.recorder.seek(pos, true, owner.listener);
	}
}
