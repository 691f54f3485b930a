package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The window of the recording controls: shows the bar the controls render and hands mouse
 * hover, press and click to the item under the mouse. Pressing outside the items drags the
 * window.
 */
class MenuOverlayWindow extends ComponentPanel {

	final RecordingControls owner;
	DisplayItem hovered;
	DisplayItem pressed;

	MenuOverlayWindow(RecordingControls owner, Frame frame, Dimension size, Point location, ImageSet skin) {
		super(frame, size, location, skin);
		this.owner = owner;
	}

	public void paintWindow(Graphics g) {
		if (owner.cachedImage != null) {
			g.drawImage(owner.cachedImage, 0, 0, null);
		}
	}

	private void redraw() {
		owner.renderControls();
		repaintWindow();
	}

	public void mouseMoved(MouseEvent event) {
		DisplayItem item = owner.controlAt(event.getPoint());
		if (item == hovered)
			return;
		if (hovered != null)
			hovered.setHovered(false);
		hovered = item;
		if (hovered != null)
			hovered.setHovered(true);
		redraw();
	}

	public void mouseExited(MouseEvent event) {
		if (hovered != null) {
			hovered.setHovered(false);
			hovered = null;
			redraw();
		}
	}

	public void mousePressed(MouseEvent event) {
		pressed = owner.controlAt(event.getPoint());
		if (pressed == null) {
			super.mousePressed(event);
			return;
		}
		Point at = RecordingControls.getControlScreenLocation(owner, pressed);
		Point screen = event.getLocationOnScreen();
		pressed.setMousePoint(new Point(screen.x - at.x, screen.y - at.y));
		pressed.setPressed(true);
		redraw();
	}

	public void mouseDragged(MouseEvent event) {
		if (pressed == null)
			super.mouseDragged(event);
	}

	public void mouseReleased(MouseEvent event) {
		if (pressed == null) {
			super.mouseReleased(event);
			return;
		}
		DisplayItem item = pressed;
		pressed = null;
		item.setPressed(false);
		redraw();
		// A click is a press and release on the same item.
		if (owner.controlAt(event.getPoint()) == item) {
			item.activate();
		}
	}
}
