/*
 * Receives encoder progress and the final result for one EncodeTask. Progress becomes a percentage
 * on the capture, and the result sets Encoded and deletes the session files, or sets EncodingError
 * and its cause, before the waiting task is woken.
 */
package com.lorromex.proxy;

import com.lorromex.FFmpegExporter;
import com.lorromex.common.ProgressListener;
import com.lorromex.common.Log;
import com.lorromex.common.FileUtils;
import com.lorromex.proxy.Capture.CaptureState;

class EncodeListener implements ProgressListener {
	final EncodeTask task;
	final long totalMillis;
	final FFmpegExporter encodeLock;
	
	EncodeListener(EncodeTask task, long totalMillis, FFmpegExporter encodeLock) {
		this.task = task;
		this.totalMillis = totalMillis;
		this.encodeLock = encodeLock;
	}

	public void onTimeChanged(long elapsedMillis) {
		// Example: 30000 of 120000 ms gives 25; the multiplication is done in long before
		// dividing.
		int percentDone = (int) ((elapsedMillis * 100) / totalMillis);
		task.capture.setEncodeProgress(percentDone);
	}
	
	public void onSaveOrDiscard(boolean result) {
		Log.info("Encode done with success: " + result);
		synchronized (task.manager) {
			if (result) {
				task.capture.setCaptureState(CaptureState.Encoded);
				FileUtils.deleteFiles(String.valueOf(task.capture.getId()));
			} else {
				task.capture.setCaptureState(CaptureState.EncodingError);
				task.manager.determineCaptureError(task.capture);
			}
			task.manager.saveCaptures();
		}
		// ended is set before notify under the same lock EncodeTask waits on.
		synchronized (encodeLock) {
			task.ended = true;
			encodeLock.notify();
		}
	}
}
