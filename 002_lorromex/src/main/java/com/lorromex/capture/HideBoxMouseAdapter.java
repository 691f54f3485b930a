package com.lorromex.capture;

import com.lorromex.common.Logger;
import com.lorromex.display.ComponentPanel;
import com.lorromex.display.ImageSet;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Movable box panel whose hide area hides the dialog when clicked instead of dragging the box.
 */
class HideBoxMouseAdapter extends ComponentPanel {
	final CaptureController owner;
	final Rectangle hideArea;

	HideBoxMouseAdapter(CaptureController owner, Frame parent, Point location,
			ImageSet boxImages, Rectangle hideArea) {
		super(parent, location, boxImages);
		this.owner = owner;
		this.hideArea = hideArea;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// With no hide area, every press goes to the panel.
		if (this.hideArea != null && this.hideArea.contains(e.getPoint())) {
			Logger.info("Hiding box since user clicked on Hide.");
			this.owner.showFullscreenMessage(false);
		} else {
			super.mousePressed(e);
		}
	}
}
