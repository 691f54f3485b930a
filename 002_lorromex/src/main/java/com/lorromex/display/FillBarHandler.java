package com.lorromex.display;

import java.awt.Graphics;
import java.util.List;

/**
 * Paints the ShowPosition bar: the fill up to the current position and, while paused before the
 * end, the part that a resume would cut off.
 */
class FillBarHandler implements ItemPainter {

	final RecordingControls owner;
	final boolean withPlay;
	final int width;
	final ImageSet fill;
	final int left;
	final ImageSet truncateFill;
	final List pixels;

	FillBarHandler(RecordingControls owner, boolean withPlay, int width, ImageSet fill, int left,
			ImageSet truncateFill, List pixels) {
		this.owner = owner;
		this.withPlay = withPlay;
		this.width = width;
		this.fill = fill;
		this.left = left;
		this.truncateFill = truncateFill;
		this.pixels = pixels;
	}

	public void paint(DisplayItem item, Graphics g) {
		boolean usePlayRange = withPlay && owner.config.getState() != ScreencastFrameDisplay.State.capture;
		long end = Math.min(usePlayRange ? owner.rangeEnd : owner.duration, owner.duration);
		if (end <= 0 || width <= 0)
			return;
		int x = (int) Math.min(width, width * Math.max(0, owner.currentTimeMS) / end);
		int h = item.getSize().height;
		if (x > 0)
			fill.paintFrame(g, left, 0, x, h);
		if (truncateFill != null && x < width && owner.config.getState() == ScreencastFrameDisplay.State.pause)
			truncateFill.paintFrame(g, left + x, 0, width - x, h);
	}
}
