/*
 * Turns an upload's progress and result into StatusCallback calls for an UploadTask, then sets the
 * task's ended flag and notifies it so UploadTask.run stops waiting.
 */
package com.lorromex.capture.tasks;

import com.lorromex.capture.UploadListener;
import com.lorromex.common.Log;

class UploadCallback
    implements UploadListener
{
    final UploadTask task;

    public UploadCallback(UploadTask task)
    {
        this.task = task;
        attempts = 0;
        maxAttempts = 0;
    }

    public void onProgress(int percent)
    {
        // 100 is held back here and sent only after a successful finish.
        if (percent != 100)
        {
            task.callback.reportStatus("uploading", percent);
        }
    }

    public void onFinished(boolean completeStatus, String result, int responseCode)
    {
        if (!completeStatus)
        {
            // A retry hands off to a new callback and returns before ended is set, so the task
            // keeps waiting.
            if (attempts < maxAttempts)
            {
                attempts++;
                try
                {
                    Log.d("Starting another upload attempt...");
                    task.uploader.upload(task.requestTemplate, task.captureId, task.encoder.getOutputFile(), new UploadCallback(task));
                    return;
                }
                catch (Exception e)
                {
                    Log.d("Upload failed to start another try.");
                    Log.e(e);
                }
            }
            // The error carries "-1" together with the response code.
            task.callback.reportError(new String[] {"-1", String.valueOf(responseCode)});
        }
        else
        {
            task.callback.reportStatus("uploading", 100);
            // The result is trimmed of surrounding whitespace before it is passed on.
            task.callback.onSuccess(result.trim());
        }
        synchronized (task)
        {
            task.ended = true;
            task.notify();
        }
    }

    private int attempts;
    private int maxAttempts;
}
