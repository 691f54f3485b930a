/*
 * Receives upload progress and the final result for an EncodeAndUploadTask and forwards both to
 * the task's listener. Unless it starts another attempt, it then sets ended and notifies the task
 * to release its waiting run.
 */
package com.lorromex.capture.tasks;

import com.lorromex.capture.UploadListener;
import com.lorromex.common.Logger;

class UploadCallback implements UploadListener
{
	final EncodeAndUploadTask owner;
	private int attempts;
	private int maxAttempts;

	public UploadCallback(EncodeAndUploadTask owner)
	{
		this.owner = owner;
		this.attempts = 0;
		this.maxAttempts = 0;
	}

	public void onProgress(int level)
	{
		// 100 is skipped here because a passed completion sends it itself.
		if (level != 100) owner.listener.logWithLevel("uploading", level);
	}

	public void onComplete(boolean passed, String location, int code)
	{
		if (!passed) {
			if (this.attempts < this.maxAttempts) {
				this.attempts +=1;
				try
				{
					Logger.log((Object) "Starting another upload attempt...");
					// A retry gets a new callback and returns before releasing the task, so run
					// keeps waiting.
					owner.uploader.start(owner.commandTemplate, owner.captureId, owner.encoder.getOutputFile(), new UploadCallback(owner));
					return;
				} catch (Exception ex) {
					Logger.log((Object) "Upload failed to start another try.");
					Logger.error(ex);
				}
			}
			this.owner.listener.info(new String[] { "-1", String.valueOf(code) });
		} else {
			this.owner.listener.logWithLevel("uploading", 100);
			this.owner.listener.error(location.trim());
		}

		synchronized(this.owner) {
			this.owner.ended = true;
			this.owner.notify();
		} 
	}
}
