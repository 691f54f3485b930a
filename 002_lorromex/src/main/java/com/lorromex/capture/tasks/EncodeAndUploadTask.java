/*
 * Encodes a capture on a worker thread, then uploads the output and blocks until the upload
 * pipeline reports an end. run starts the encoder with an EncodeCompletionHandler, which on
 * success starts the upload with an UploadCallback. Either of these sets ended and notifies this
 * object, releasing run, which then finishes the encoder and cancels any uploader. The setters
 * fill fields the handler reads when the upload starts, so they must be called before run.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.LogSink;
import com.lorromex.common.Logger;
import com.lorromex.common.media.Recorder;
import com.lorromex.capture.ScreencastUploader;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

public class EncodeAndUploadTask implements Runnable
{
	Map metadata;
	List files;
	String captureId;
	String commandTemplate;
	BufferedImage thumbnail;
	private long duration;
	private Dimension originalSize;
	private Dimension size;
	private Integer maxWidth;
	LogSink listener;
	Recorder encoder;
	boolean deleteAfter;
	boolean retry;
	Map headers;
	String uploadName;
	ScreencastUploader uploader;
	boolean ended;

	public EncodeAndUploadTask(String captureId, String commandTemplate, long duration, Dimension originalSize, BufferedImage thumbnail, Map metadataMap, List files, Recorder encoder, LogSink listener)
	{
		this.captureId = captureId;
		this.duration = duration;
		this.originalSize = originalSize;
		this.size = originalSize;
		this.thumbnail = thumbnail;
		this.metadata = metadataMap;
		this.files = files;
		this.encoder = encoder;
		this.listener = listener;

		// CAPTURE_DURATION rounds up to the next whole second and always adds at least one ms:
		// 12345 gives 13000, and 12000 also gives 13000.
		this.commandTemplate = commandTemplate.replace("CAPTURE_ID", captureId).replace("CAPTURE_DURATION", String.valueOf(duration + (1000L - duration % 1000L))).replace("CAPTURE_DIMENSION", this.originalSize.width + "x" + this.originalSize.height);
	}

	public EncodeAndUploadTask setMaxWidth(Integer width)
	{
		this.maxWidth = width;
		return this;
	}

	public EncodeAndUploadTask setDeleteAfter(boolean deleteAfter)
	{
		this.deleteAfter = deleteAfter;
		return this;
	}

	public EncodeAndUploadTask setUploadName(String name)
	{
		this.uploadName = name;
		return this;
	}

	public EncodeAndUploadTask setRetry(boolean retry)
	{
		this.retry = retry;
		return this;
	}

	public void run()
	{
		try
		{
			// An Integer divided by a double gives a double ratio. 1920x1080 with maxWidth 1280
			// gives 1280x720, while a maxWidth above the width leaves the size unchanged.
			if (maxWidth != null) size = new Dimension((int)Math.min(size.getWidth(), maxWidth), (int)Math.min(size.getHeight(), size.getHeight() * (maxWidth / size.getWidth())));

			this.encoder.writeFrame(this.captureId, this.duration, size, new EncodeCompletionHandler(this, this.duration));
		}
		catch (Exception ex) {
			Logger.error(ex);
			// An encoder start failure is reported as -1, and run returns without waiting.
			this.listener.info("-1");
			return;
		}

		try
		{
			// Released by EncodeCompletionHandler on a failed encode or upload start, or by
			// UploadCallback when an upload ends.
			synchronized(this) {
				while (!ended) wait();
			}
		}
		catch (InterruptedException ex)
		{
			Logger.log((Object) "We're inturrupted so must be time to stop");
			this.listener.warn();
		}

		if (this.encoder != null) {
			this.encoder.finish();
			this.encoder = null;
		}

		if (this.uploader != null) {
			this.uploader.cancel();
			this.uploader = null;
		}
	}
}
