/*
 * Reports an ExportTask's encoding progress as deduplicated percentages. When encoding ends, it
 * reports the result and releases the task's waiting run.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.StatusListener;

class ExportProgressListener implements StatusListener
{
	final ExportTask task;
	int lastPercent;

	ExportProgressListener(ExportTask task) {
		this.task = task;
		this.lastPercent = -1;
	}

	public void onProgress(long pos)
	{
		// lastPercent starts at -1, so 0 percent is still reported the first time.
		int percent = (int)(100L * pos / this.task.duration);
		if (percent == this.lastPercent) {
			return;
		}
		this.task.exportListener.logWithLevel("exporting", percent);
		this.lastPercent = percent;
	}

	public void onDone(boolean passed)
	{
		if (!passed)
			this.task.exportListener.info();
		else {
			this.task.exportListener.error();
		}
		synchronized(this.task) {
			this.task.ended = true;
			this.task.notify();
		}
	}
}
