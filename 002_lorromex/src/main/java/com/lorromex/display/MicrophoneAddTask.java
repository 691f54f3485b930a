package com.lorromex.display;

import java.awt.Cursor;
import java.util.Iterator;
import java.util.Set;

/**
 * Fills the menu with the available entries and selects the current one.
 */
class MicrophoneAddTask implements Runnable {
	final MicrophoneMenuUpdater owner;
	
	MicrophoneAddTask (MicrophoneMenuUpdater microphonemenuupdater) {
		owner = microphonemenuupdater;
	}
	
	public void run() {
		owner.owner.listener = false;
		// If the control window is gone, the menu is closed instead of filled.
		if (owner.owner.controlWindow == null) {
			owner.owner.closeMenu (owner.menu);
			owner.owner.controls.controlFrame.setWindowCursor (Cursor.getDefaultCursor());
		} else {
			// The menu stays hidden while it is rebuilt and is shown again at the end.
			owner.menu.setVisible (false);
			owner.menu.setHeader (owner.owner.menuHeader);
			if (! owner.owner.controls.spareList.isEmpty()) {
				Iterator remainingItems = ((Set<String>) owner.owner.controls.spareList).iterator();
				while (remainingItems.hasNext()) {
					String text = (String) remainingItems.next();
					owner.menu.addItem (text, text);
				}
				if (owner.owner.margin != null) {
					// The margin entry stands for "NONE". A null or "NONE" selection highlights
					// it.
					owner.menu.addItem (owner.owner.margin, "NONE");
				}
				String candidate = owner.owner.controls.recordingOptions.getSelected();
				if (candidate == null || candidate.equals ("NONE")) {
					owner.menu.selectItem (owner.owner.margin);
				} else {
					owner.menu.selectItem (owner.owner.controls.recordingOptions.getSelected());
				}
			} else {
				// With no spare entries, only the current skin entry is offered.
				owner.menu.addItemWithAction (owner.owner.currentSkin, null, true, owner.owner.normalSkin);
				owner.menu.selectItem (owner.owner.currentSkin);
			}
			owner.menu.setVisible (true);
			owner.owner.controls.controlFrame.setWindowCursor (Cursor.getDefaultCursor());
		}
	}
}
