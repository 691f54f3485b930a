/*
 * Turns encoder progress for an ExportTask into "exporting" percentages and, when encoding ends,
 * reports the outcome and wakes the waiting task.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.ProgressListener;

class ExportProgressListener
    implements ProgressListener
{
    final ExportTask task;
    int lastPercent;

    ExportProgressListener(ExportTask task)
    {
        this.task = task;
        // Starting at -1 means the first percent, even 0, is always reported.
        lastPercent = -1;
    }

    public void onTimeChanged(long millis)
    {
        int percent = (int)((millis * 100L) / task.durationMillis);
        // Only changes are sent; e.g. 3000 then 3050 ms of 10000 both give 30, so the second is
        // dropped.
        if (percent == lastPercent)
        {
            return;
        } else
        {
            task.callback.reportStatus("exporting", percent);
            lastPercent = percent;
            return;
        }
    }

    public void onSaveOrDiscard(boolean success)
    {
        if (!success)
        {
            task.callback.onFailure();
        }
        else
        {
            task.callback.onSuccess();
        }
        synchronized (task)
        {
            task.ended = true;
            task.notify();
        }
    }
}
