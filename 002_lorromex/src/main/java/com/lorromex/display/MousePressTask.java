package com.lorromex.display;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Closes the open menu when the mouse was pressed outside it and outside its control.
 */
class MousePressTask implements Runnable {

	final MouseClickAdapter adapter;
	final Point point;

	MousePressTask(MouseClickAdapter adapter, Point point) {
		this.adapter = adapter;
		this.point = point;
	}

	public void run() {
		ControlPanel panel = adapter.panel;
		// The menu may have closed between the press and this run.
		if (panel.menu == null)
			return;
		Rectangle item = new Rectangle(RecordingControls.getControlScreenLocation(panel.owner, panel.item),
				panel.item.getSize());
		if (!panel.menu.getBounds().contains(point) && !item.contains(point))
			panel.hidePopup();
	}
}
