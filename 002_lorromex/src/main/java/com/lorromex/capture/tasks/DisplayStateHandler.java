/*
 * Tracks display states for its RecordingTask through two shared flags, finished and ready. Setup
 * rearms the status clear. Capture clears the status text once and marks capturing. Pause reports
 * elapsed seconds, but only if capture was running.
 */
package com.lorromex.capture.tasks;

import com.lorromex.display.ScreencastFrameDisplay;
import com.lorromex.display.StateChangeListener;

class DisplayStateHandler implements StateChangeListener<ScreencastFrameDisplay.State>
{
	final RecordingTask owner;

	DisplayStateHandler(RecordingTask owner)
	{
		this.owner = owner;
	}

	public void onStateChanged(ScreencastFrameDisplay.State state)
	{
		if (state == ScreencastFrameDisplay.State.setup)
		{
			this.owner.finished = false;
		} else if (state == ScreencastFrameDisplay.State.capture)
		{
			if (!this.owner.finished)
			{
				this.owner.finished = true;
				this.owner.listener.setStatus("");
			}
			this.owner.ready = true;
		} else if (state == ScreencastFrameDisplay.State.pause)
		{
			if (this.owner.ready)
			{
				// The cast binds before the division, so a durationMS of 65400 reports 65.
				this.owner.listener.setProgress((int)this.owner.durationMS / 1000);
			}
			this.owner.ready = false;
		}
	}
}
