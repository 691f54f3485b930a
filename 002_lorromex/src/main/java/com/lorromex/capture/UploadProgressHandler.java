package com.lorromex.capture;

import com.lorromex.common.JsBridge;
import com.lorromex.common.Logger;
import com.lorromex.common.ProgressNotifier;
import com.lorromex.common.TempDirectory;

/**
 * Progress notifier that cleans up the recording once the upload reports completion.
 */
class UploadProgressHandler extends ProgressNotifier {
	final CaptureFrame frame;
	final UploadHandler handler;

	UploadProgressHandler(UploadHandler handler, JsBridge bridge,
			String captureId, boolean debug, CaptureFrame frame) {
		super(bridge, captureId, debug);
		this.handler = handler;
		this.frame = frame;
	}

	@Override
	public void logWithLevel(String action, int level) {
		// Only the exact "uploading" level 100 event triggers cleanup; the recording file is
		// removed, and the whole directory also when configured.
		if (action.equals("uploading") && level == 100) {
			frame.settings.getOutputFile().delete();
			if (this.handler.applet.m_uploadDeleteAfter)
				TempDirectory.clearAll(this.handler.applet.getCaptureId());
			else {
				Logger.info("Not deleting screencast after upload since we're setup not to.");
			}
		}
		// The event is passed on even after cleanup.
		super.logWithLevel(action, level);
	}
}
