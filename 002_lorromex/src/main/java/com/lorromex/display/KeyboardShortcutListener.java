package com.lorromex.display;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

/**
 * Player keys: space plays or pauses (the player's PlayButton or PauseButton), left and right seek
 * one second (a tenth with Shift).
 */
class KeyboardShortcutListener extends KeyAdapter {

	final PlayerControls controls;

	KeyboardShortcutListener(PlayerControls controls) {
		this.controls = controls;
	}

	public void keyPressed(KeyEvent e) {
		long step = e.isShiftDown() ? 100L : 1000L;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_SPACE:
			for (Iterator it = controls.items.iterator(); it.hasNext();) {
				DisplayItem item = (DisplayItem) it.next();
				if (item.getType().equalsIgnoreCase("PlayButton") || item.getType().equalsIgnoreCase("PauseButton")) {
					item.activate();
					return;
				}
			}
			break;
		case KeyEvent.VK_LEFT:
			controls.seekClamped(Math.max(0L, controls.currentMS + controls.leadInMS - step), true);
			break;
		case KeyEvent.VK_RIGHT:
			controls.seekClamped(controls.currentMS + controls.leadInMS + step, true);
			break;
		}
	}
}
