package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * One small window that shows a tip (plain or HTML text) above or below a rectangle on screen.
 * A highlighted tip stays until reset; a hover tip goes on hideTip.
 */
class TooltipManager {

	final Frame owner;
	final FrameDisplayProperties config;
	JWindow window;
	JLabel label;
	String highlighted;
	Rectangle highlightedRect;

	TooltipManager(Frame owner, FrameDisplayProperties config) {
		this.owner = owner;
		this.config = config;
	}

	public void showTip(String text, Rectangle anchor) {
		if (text == null || anchor == null)
			return;
		if (window == null) {
			window = new JWindow(owner);
			window.setAlwaysOnTop(true);
			label = new JLabel();
			label.setOpaque(true);
			label.setBackground(config.getColor("tooltip", "color", new java.awt.Color(255, 255, 225)));
			label.setFont(config.getFont("tooltip"));
			label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY),
					BorderFactory.createEmptyBorder(2, 4, 2, 4)));
			window.getContentPane().add(label);
		}
		label.setText(text.startsWith("<html") || !text.contains("<") ? text : "<html>" + text + "</html>");
		window.pack();
		Dimension size = window.getSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = Math.max(0, Math.min(anchor.x + anchor.width / 2 - size.width / 2, screen.width - size.width));
		// Above the anchor, or below it when there is no room above.
		int y = anchor.y - size.height - 4;
		if (y < 0)
			y = anchor.y + anchor.height + 4;
		window.setLocation(new Point(x, y));
		window.setVisible(true);
	}

	/** Hides the hover tip; a highlighted tip comes back. */
	public void hideTip() {
		if (highlighted != null) {
			showTip(highlighted, highlightedRect);
		} else if (window != null) {
			window.setVisible(false);
		}
	}

	public void highlight(String text, Rectangle anchor) {
		highlighted = text;
		highlightedRect = anchor;
		showTip(text, anchor);
	}

	public void reset() {
		highlighted = null;
		highlightedRect = null;
		hide();
	}

	public void hide() {
		if (window != null)
			window.setVisible(false);
	}

	public void showTooltip(String text, Rectangle anchor) {
		showTip(text, anchor);
	}
}
