/*
 * Runs a RecordingTask with a step before and after it. First it sends "showing" for the given
 * capture id through the applet's JavaScript callback. After the task returns, it clears the temp
 * recording for the applet's current capture id and logs a warning on failure.
 */
package com.lorromex.capture;

import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.capture.tasks.RunnableTask;
import com.lorromex.common.TempDirectory;
import com.lorromex.common.Log;

class IgnoreClearingTask implements RunnableTask {
	final CaptureApplet applet;
	final RecordingTask task;
	final String captureId;

	IgnoreClearingTask(final CaptureApplet applet, final RecordingTask original, final String captureId) {
		this.applet = applet;
		this.task = original;
		this.captureId = captureId;
	}

	public void run() {
		applet.m_jsCallBack.call(captureId, new String[]{"showing"});
		task.run();
		// If task.run throws, this clearing step is never reached.
		if (!TempDirectory.clearRecording(applet.getCaptureId())) {
			Log.warn("Failed to remove ignore after capturing for capture Id: " + applet.getCaptureId());
		}
	}
}
