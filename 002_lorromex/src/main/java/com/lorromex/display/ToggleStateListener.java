package com.lorromex.display;

import java.awt.Graphics;

/**
 * Paints the drag-box toggle in its "toggled" skin (down, hover or plain) while the region
 * frame's drag box is toggled on.
 */
class ToggleStateListener implements ItemPainter {

	final RecordingControls owner;
	final ImageSet down;
	final ImageSet hover;
	final ImageSet toggled;

	ToggleStateListener(RecordingControls owner, ImageSet down, ImageSet hover, ImageSet toggled) {
		this.owner = owner;
		this.down = down;
		this.hover = hover;
		this.toggled = toggled;
	}

	public void paint(DisplayItem item, Graphics g) {
		if (!owner.captureFrame.isToggled())
			return;
		ImageSet skin = item.isPressed() && down != null ? down : item.isHovered() && hover != null ? hover : toggled;
		skin.paintFrame(g, 0, 0, item.getSize().width, item.getSize().height);
	}
}
