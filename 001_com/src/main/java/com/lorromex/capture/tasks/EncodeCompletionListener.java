/*
 * Reacts to an UploadTask's encoder: progress becomes an "encoding" percentage, and a finished
 * encode starts the upload, through CloudUploads when an account exists or else through a new
 * Uploader set up from the task's fields. Failure paths report "-1" and set the task's ended flag
 * under its monitor, waking UploadTask.run, which waits on that flag.
 */
package com.lorromex.capture.tasks;

import com.lorromex.CloudUploads;
import com.lorromex.capture.Uploader;
import com.lorromex.common.Log;
import com.lorromex.common.ProgressListener;

class EncodeCompletionListener
    implements ProgressListener
{
    final UploadTask owner;
    private long durationMs;

    EncodeCompletionListener(UploadTask owner, long durationMs)
    {
        this.owner = owner;
        this.durationMs = durationMs;
    }

    public void onTimeChanged(long millis)
    {
        // Percent of the encode done, e.g. 4500 ms of 9000 ms gives 50; a zero duration throws
        // ArithmeticException here.
        int percent = (int)((millis * 100L) / durationMs);
        owner.callback.reportStatus("encoding", percent);
    }

    public void onSaveOrDiscard(boolean success)
    {
        // On encode failure this reports the error and notifies the owner.
        if (!success)
        {
            owner.callback.reportError("-1");
            synchronized (owner)
            {
                owner.ended = true;
                owner.notify();
            }
            return;
        }

        try
        {
            boolean cloudUploads = CloudUploads.getAccount() != null;
            if (cloudUploads)
            {
                CloudUploads.forAccount(CloudUploads.getAccount()).upload(new EncodeCompletionAdapter(this), new UploadResultAdapter(this),
                        CloudUploads.getDefaults());
            }
            else
            {
                // No cloud upload account, perform as usual:
                owner.uploader = new Uploader();
                owner.uploader.setSessionId(owner.sessionId);
                owner.uploader.setRetryEnabled(owner.retryEnabled);
                owner.uploader.setOverwrite(owner.overwrite);
                owner.uploader.setExtraParams(owner.extraParams);
                if (owner.formFields != null)
                {
                    owner.uploader.setFormFields(owner.formFields);
                }
                // The thumbnail is passed along only when headers are present.
                if (owner.headers != null)
                {
                    owner.uploader.setThumbnail(owner.thumbnail);
                    owner.uploader.setHeaders(owner.headers);
                }
                // UploadCallback later reports the outcome and sets the task's ended flag.
                owner.uploader.upload(owner.requestTemplate, owner.captureId, owner.encoder.getOutputFile(), new UploadCallback(owner));
            }
        }
        catch (Exception e)
        {
            Log.d("Upload failed to start after encode.");
            Log.e(e);
            owner.callback.reportError("-1");
            // Same end signal as the failure branch above, so the waiting task also stops when the
            // upload fails to start.
            synchronized (owner)
            {
                owner.ended = true;
                owner.notify();
            }
        }
    }
}
