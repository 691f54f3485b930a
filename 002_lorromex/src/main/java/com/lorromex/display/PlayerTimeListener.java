package com.lorromex.display;

import java.awt.EventQueue;
import java.util.Iterator;

import com.lorromex.common.StatusListener;

/**
 * Takes the playback position for the player controls and refreshes the position items on the
 * event thread (the player's counterpart of PlaybackTimeListener).
 */
class PlayerTimeListener implements StatusListener, Runnable {

	final PlayerControls controls;

	PlayerTimeListener(PlayerControls controls) {
		this.controls = controls;
	}

	public void onProgress(long positionMS) {
		controls.currentMS = positionMS;
		// Only refresh the controls once the position reaches another 100 ms step.
		if (controls.pendingSeekMS > 0L && controls.pendingSeekMS / 100L == controls.currentMS / 100L) {
			return;
		}
		controls.pendingSeekMS = controls.currentMS;
		if (EventQueue.isDispatchThread()) {
			run();
		} else {
			EventQueue.invokeLater(this);
		}
	}

	public void onDone(boolean success) {
		if (success) {
			// The final position, the trimmed length, always refreshes.
			controls.pendingSeekMS = -1L;
			onProgress(controls.durationMS - controls.leadInMS - controls.trimLengthMS);
		}
	}

	public void run() {
		boolean updated = false;
		for (Iterator it = controls.items.iterator(); it.hasNext();) {
			DisplayItem item = (DisplayItem) it.next();
			if (item.getType().equals("PositionSlider")) {
				updated = true;
			} else if (item.getType().equals("PositionTime")) {
				item.setText(controls.formatCurrent(controls.currentMS, item), controls.formatTotal(
						controls.durationMS - controls.leadInMS - controls.trimLengthMS, item));
				updated = true;
			}
		}
		if (updated && controls.controlsPanel.getGraphics() != null) {
			controls.renderBuffer();
			controls.controlsPanel.paint(controls.controlsPanel.getGraphics());
		}
	}
}
