/*
 * Bridges encoding to uploading for an EncodeAndUploadTask. It relays encode progress as
 * percentages and, once encoding ends, either reports failure or starts the upload. Each failure
 * path it handles sets the owner's ended flag and notifies the owner's monitor, so the waiting run
 * can finish.
 */
package com.lorromex.capture.tasks;

import com.lorromex.UploaderRegistry;
import com.lorromex.capture.ScreencastUploader;
import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;

class EncodeCompletionHandler implements StatusListener
{
	final EncodeAndUploadTask owner;
	private long duration;

	EncodeCompletionHandler(EncodeAndUploadTask owner, long duration)
	{
		this.owner = owner;
		this.duration = duration;
	}

	public void onProgress(long pos)
	{
		// Progress is a percent of the total duration: pos 4500 of 9000 ms gives 50.
		int val = (int)(100L * pos / this.duration);

		this.owner.listener.logWithLevel("encoding", val);
	}

	public void onDone(boolean passed)
	{
		if (!passed)
		{
			this.owner.listener.info("-1");
			synchronized(this.owner)
			{
				this.owner.ended = true;
				this.owner.notify();
			}
			return;
		}

		try
		{
			// A registered uploader name takes precedence over the built-in ScreencastUploader.
			if (UploaderRegistry.getUploaderName() != null) {
				UploaderRegistry.getUploader(UploaderRegistry.getUploaderName()).upload(new EncodeListenerAdapter(this), new ExportCallbackAdapter(this), UploaderRegistry.createDefaultStore());
			} else {
				this.owner.uploader = new ScreencastUploader();
				this.owner.uploader.setMethod(this.owner.uploadName);
				this.owner.uploader.setMultipart(this.owner.retry);
				this.owner.uploader.setChunked(this.owner.deleteAfter);
				this.owner.uploader.setParams(this.owner.headers);
				if (this.owner.files != null) this.owner.uploader.setExtraArgs(this.owner.files);
				// The thumbnail is passed only together with metadata.
				if (this.owner.metadata != null) {
					this.owner.uploader.setThumbnail(this.owner.thumbnail);
					this.owner.uploader.setHeaders(this.owner.metadata);
				}
				// The uploader reads the encoder's output file, so this runs only after a passed
				// encode.
				this.owner.uploader.start(this.owner.commandTemplate, this.owner.captureId, this.owner.encoder.getOutputFile(), new UploadCallback(this.owner));
			}
		}
		catch (Exception ex)
		{
			Logger.log((Object) "Upload failed to start after encode.");
			Logger.error(ex);
			this.owner.listener.info("-1");
			synchronized(this.owner)
			{
				this.owner.ended = true;
				this.owner.notify();
			}
		}
	}
}
