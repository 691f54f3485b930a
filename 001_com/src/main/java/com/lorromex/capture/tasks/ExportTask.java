/*
 * Exports a capture to a file: it picks the output path, asking with a save dialog when none was
 * given, removes any file already there, caps the output width, then starts the encoder and blocks
 * until ExportProgressListener sets ended and notifies. The listener reads callback,
 * durationMillis and ended directly, which is why those fields are package-visible.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.Log;
import com.lorromex.common.StatusCallback;
import com.lorromex.common.recording.Recorder;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

public class ExportTask
    implements Runnable
{
    private String source;
    private String outputPath;
    private Integer maxWidth;
    StatusCallback callback;
    long durationMillis;
    private Dimension dimension;
    private Recorder encoder;
    boolean ended;

    public ExportTask(String source, String outputPath, long durationMillis, Dimension dimension, Integer maxWidth, Recorder encoder, StatusCallback callback)
    {
        this.source = source;
        this.outputPath = outputPath;
        this.durationMillis = durationMillis;
        this.dimension = dimension;
        this.maxWidth = maxWidth;
        this.encoder = encoder;
        this.callback = callback;
    }

    public void run()
    {
        if (outputPath == null)
        {
            Frame frame = new Frame();
            FileDialog fd = null;
            try
            {
                // Open File Dialog:
                fd = new FileDialog(frame, "Save As...", FileDialog.SAVE);
                fd.setAlwaysOnTop(true);
                // An AWT SAVE dialog is modal, so this call returns once the user closes it.
                fd.setVisible(true);
            }
            finally
            {
                if (fd != null)
                {
                    fd.dispose();
                }
                frame.dispose();
            }

            // A null directory or file means the dialog was closed without a choice, which is
            // reported as a cancel.
            if (fd.getDirectory() == null || fd.getFile() == null)
            {
                callback.cancel();
                return;
            }

            outputPath = fd.getDirectory() + fd.getFile();
        }
        Log.d("Save as path:" + outputPath);
        File file = new File(outputPath);
        if (file.exists())
        {
            Log.d("Removing existing file at export path: " + outputPath);
            // A file that can't be deleted ends the export with an error before the encoder
            // starts.
            if (!file.delete())
            {
                Log.d("Exisitng file at path failed to delete: " + outputPath);
                callback.reportError("File already exists: " + outputPath);
                return;
            }
        }

        // Update the output size if maxWidth is set
        Dimension outputSize = dimension;
        if (maxWidth != null)
        {
            // Width is capped at maxWidth and height scaled by the same ratio, never above the
            // source: 1280x720 with maxWidth 640 gives 640x360, while maxWidth 1920 leaves
            // 1280x720.
            outputSize = new Dimension((int)Math.min(outputSize.getWidth(), maxWidth), (int)Math.min(outputSize.getHeight(),
                    outputSize.getHeight() * (maxWidth / outputSize.getWidth())));
        }

        encoder.setOutputName(outputPath);
        encoder.start(source, durationMillis, outputSize, new ExportProgressListener(this));
        try
        {
            synchronized (this)
            {
                while (!ended) wait();
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt stops the encoder instead of waiting for the listener.
            Log.d("Interrupted while waiting for encoder so stopping.");
            encoder.stop();
        }
    }
}
