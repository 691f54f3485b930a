package com.lorromex.display;

import com.lorromex.AudioUtil;
import com.lorromex.capture.MicMonitor;
import com.lorromex.common.Logger;

/**
 * InternalAudioSelect in setup: turns recording of the system ("internal") audio on or off,
 * with the prompts the skin gives under the item (onenable.prompt, ondisable.prompt,
 * onfail.error).
 */
class SystemAudioToggle implements ActionCallback {

	final RecordingControls owner;
	final AudioLevelPainter level;
	final String promptKey;

	SystemAudioToggle(RecordingControls owner, AudioLevelPainter level, String promptKey) {
		this.owner = owner;
		this.level = level;
		this.promptKey = promptKey;
	}

	public void handle(DisplayItem item) {
		if (owner.systemLine == null) {
			Logger.info("Starting internal audio capture.");
			try {
				owner.systemLine = AudioUtil.openDefaultLine();
				owner.systemMonitor = new MicMonitor(owner.systemLine, level);
				owner.systemMonitor.startMonitoring();
				owner.recordingOptions.setEnabledFlag(true);
				String key = owner.config.getString(promptKey, "onenable.prompt");
				if (key != null)
					owner.showMessage(key);
			} catch (Exception e) {
				Logger.info("Failed to start internal audio line.");
				String error = owner.config.getString(promptKey, "onfail.error");
				owner.showError(error != null ? error : String.valueOf(e.getMessage()));
			}
		} else {
			owner.recordingOptions.setEnabledFlag(false);
			String key = owner.config.getString(promptKey, "ondisable.prompt");
			if (key != null)
				owner.showMessage(key);
			Logger.info("Stopping internal audio capture.");
			if (owner.systemMonitor != null) {
				owner.systemMonitor.stopMonitoring();
				owner.systemMonitor = null;
			}
			owner.systemLine.close();
			owner.systemLine = null;
		}
		owner.renderControls();
		owner.controlWindow.refresh();
	}
}
