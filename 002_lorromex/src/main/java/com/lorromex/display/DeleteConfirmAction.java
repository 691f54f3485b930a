package com.lorromex.display;

import com.lorromex.common.StatusListener;

import java.util.List;

/**
 * Restart or Cancel: asks first when the skin gives the question (<item>.msg, .delete, .cancel),
 * then discards the recording.
 */
class DeleteConfirmAction implements ActionCallback {

	final RecordingControls owner;
	final DisplayItem item;

	DeleteConfirmAction(RecordingControls owner, DisplayItem item) {
		this.owner = owner;
		this.item = item;
	}

	public void handle(DisplayItem pressed) {
		String message = owner.config.getText(item.getKey() + ".msg", new String[0]);
		String deleteLabel = owner.config.getText(item.getKey() + ".delete", new String[0]);
		String cancelLabel = owner.config.getText(item.getKey() + ".cancel", new String[0]);
		String defaultChoice = owner.config.getString(item.getKey(), "default", "delete");
		if (message != null && deleteLabel != null && cancelLabel != null) {
			// Anything but the delete choice, including closing the dialog, cancels.
			if (owner.showOptionDialog(message, new String[] {deleteLabel, cancelLabel},
					defaultChoice.equals("delete") ? 0 : 1) != 0) {
				return;
			}
		}
		// The recording is discarded and the time goes back to 0; Cancel also ends the capture.
		owner.recorder.truncateCapture();
		owner.rangeStart = 0L;
		owner.rangeEnd = 0L;
		for (StatusListener listener : (List<StatusListener>) owner.timeListeners) {
			listener.onProgress(owner.rangeStart);
		}
		if (pressed.getType().equalsIgnoreCase("CancelButton")) {
			owner.releaseSafely();
		}
	}
}
