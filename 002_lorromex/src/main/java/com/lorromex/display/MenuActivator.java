package com.lorromex.display;

import java.awt.Cursor;
import java.awt.Point;

/**
 * Base of a player-control item that opens a popup menu above itself (the player's counterpart of
 * ControlPanel): a click opens or closes it, a pick closes it.
 */
abstract class MenuActivator implements ActionCallback {

	final PlayerControls owner;
	final DisplayItem source;
	PopupMenu popup;

	MenuActivator(PlayerControls owner, DisplayItem source) {
		this.owner = owner;
		this.source = source;
	}

	public void handle(DisplayItem item) {
		if (popup != null) {
			dismiss();
			return;
		}
		owner.controlsPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Point location = owner.itemScreenLocation(source);
		popup = new PopupMenu(new MainFrame(), source.getKey(), location, owner.settings, new PopupResultHandler(this));
		popup.setScrollOffset(Integer.valueOf(source.getSize().width));
		onMenuCreated(popup);
		source.setSelected(true);
		owner.renderBuffer();
		owner.controlsPanel.repaint();
		popup.setVisible(true);
		owner.controlsPanel.setCursor(Cursor.getDefaultCursor());
	}

	void dismiss() {
		if (popup == null)
			return;
		popup.setVisible(false);
		popup = null;
		source.setSelected(false);
		owner.renderBuffer();
		owner.controlsPanel.repaint();
	}

	/** Fills the menu. */
	protected abstract void onMenuCreated(PopupMenu menu);

	/** An entry was picked. */
	protected abstract void onMenuItemAdded(PopupMenu menu, String key, Object value);
}
