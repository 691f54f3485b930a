/*
 * Rebuilds the owner's popup menu: hides it and removes the menuKey entry. If there are used
 * devices, it adds one entry per device plus an altKey entry mapped to "NONE" and selects the
 * current recording option, falling back to altKey for none or "NONE". With no used devices it
 * adds and selects a single dataKey entry. It then shows the menu again and resets the control
 * window's cursor, or just hides the popup if the control window is gone.
 */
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
		owner.owner.reopening = false;
		// reopening is cleared first, so it is reset in either branch.
		if (owner.owner.owner.controlWindow == null) {
			owner.owner.hidePopup();
		} else {
			owner.menu.setVisible (false);
			owner.menu.removeEntry (owner.owner.menuKey);
			if (! owner.owner.owner.usedDevices.isEmpty()) {
				Iterator remainingItems = ((Set<String>) owner.owner.owner.usedDevices).iterator();
				while (remainingItems.hasNext()) {
					String text = (String) remainingItems.next();
					owner.menu.addEntry (text, text);
				}
				if (owner.owner.altKey != null) {
					owner.menu.addEntry (owner.owner.altKey, "NONE");
				}
				String candidate = owner.owner.owner.recordingOptions.getSelected();
				if (candidate == null || candidate.equals ("NONE")) {
					owner.menu.selectEntry (owner.owner.altKey);
				} else {
					owner.menu.selectEntry (owner.owner.owner.recordingOptions.getSelected());
				}
			} else {
				owner.menu.addEntryWithAction (owner.owner.dataKey, null, false, owner.owner.altImages);
				owner.menu.selectEntry (owner.owner.dataKey);
			}
			owner.menu.setVisible (true);
			owner.owner.owner.controlWindow.setCursor (Cursor.getDefaultCursor());
		}
	}
}
