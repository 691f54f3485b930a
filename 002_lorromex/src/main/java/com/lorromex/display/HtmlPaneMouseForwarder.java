package com.lorromex.display;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;

/**
 * Hands mouse events on the time label drawn over the player image to the label's text pane, in
 * the pane's coordinates, so its links react.
 */
class HtmlPaneMouseForwarder extends MouseAdapter {

	final ProgressOverlayAction overlay;
	final JTextPane pane;

	HtmlPaneMouseForwarder(ProgressOverlayAction overlay, JTextPane pane) {
		this.overlay = overlay;
		this.pane = pane;
	}

	private void forward(MouseEvent e) {
		Rectangle r = overlay.owner.spareRect;
		if (r == null || !r.contains(e.getPoint()))
			return;
		pane.dispatchEvent(new MouseEvent(pane, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX() - r.x,
				e.getY() - r.y, e.getClickCount(), false, e.getButton()));
	}

	public void mouseClicked(MouseEvent e) {
		forward(e);
	}

	public void mouseMoved(MouseEvent e) {
		forward(e);
	}
}
