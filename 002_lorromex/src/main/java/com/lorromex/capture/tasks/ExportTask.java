/*
 * Encodes a capture into a single file, either one the user picks or one the caller names, on a
 * worker thread. run resolves the path, removes any existing file and scales the size. It then
 * starts the encoder with an ExportProgressListener and waits on this object until that listener
 * sets ended.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.LogSink;
import com.lorromex.common.Logger;
import com.lorromex.common.media.Recorder;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

public class ExportTask implements Runnable
{
	private String captureId;
	private String exportPath;
	private Recorder encoder;
	LogSink exportListener;
	long duration;
	private Dimension size;
	private Integer maxWidth;
	boolean ended;

	public ExportTask(String captureId, String exportPath, long duration, Dimension size, Integer maxWidth, Recorder encoder, LogSink exportListener)
	{
		this.captureId = captureId;
		this.exportPath = exportPath;
		this.duration = duration;
		this.size = size;
		this.maxWidth = maxWidth;
		this.encoder = encoder;
		this.exportListener = exportListener;
	}

	public void run()
	{
		// A null path asks the user through a modal save dialog parented to a temporary Frame;
		// setVisible blocks until the dialog closes.
		if (exportPath == null) {
			Frame f = new Frame();
			FileDialog dialog = null;
			try
			{
				dialog = new FileDialog(f, "Save As...", FileDialog.SAVE);
				dialog.setAlwaysOnTop(true);
				dialog.setVisible(true);
			}
			finally
			{
				if (dialog != null) dialog.dispose();
				f.dispose();
			}

			// A cancelled dialog leaves the file or directory null, and this is reported through
			// warn.
			if (dialog.getDirectory() == null || dialog.getFile() == null) {
				exportListener.warn();
				return;
			}

			exportPath = dialog.getDirectory() + dialog.getFile();
		}

		Logger.log((Object) ("Save as path:" + exportPath));

		File f = new File(exportPath);
		if (f.exists())
		{
			Logger.log((Object) ("Removing existing file at export path: " + exportPath));
			// A file that can't be deleted stops the export with a message instead of encoding
			// over it.
			if (!f.delete())
			{
				Logger.log((Object) ("Exisitng file at path failed to delete: " + exportPath));
				exportListener.info("File already exists: " + exportPath);
				return;
			}
		}

		Dimension scaledSize = size;
		if (maxWidth != null) {
			// This is the same width cap as EncodeAndUploadTask: 1920x1080 capped at 1280 becomes
			// 1280x720.
			scaledSize = new Dimension((int)Math.min(scaledSize.getWidth(), maxWidth), (int)Math.min(scaledSize.getHeight(), scaledSize.getHeight() * (maxWidth / scaledSize.getWidth())));
		}

		encoder.setOutputName(exportPath);

		encoder.writeFrame(captureId, duration, scaledSize, new ExportProgressListener(this));

		try
		{
			synchronized(this) {
				while (!ended) wait();
			}
		}
		catch (InterruptedException ex)
		{
			Logger.log((Object) "Interrupted while waiting for encoder so stopping.");
			encoder.finish();
		}	
}
}
