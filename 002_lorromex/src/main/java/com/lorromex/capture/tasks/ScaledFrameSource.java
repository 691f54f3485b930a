package com.lorromex.capture.tasks;

import com.lorromex.FrameSource;
import com.lorromex.TimedFrame;

/**
 * Reads the screen frames of a ScaledMediaSource, each drawn at its size.
 */
class ScaledFrameSource implements FrameSource
{
	final ScaledMediaSource owner;
	final FrameSource source;

	ScaledFrameSource(ScaledMediaSource owner, FrameSource source)
	{
		this.owner = owner;
		this.source = source;
	}

	public long nextTimeMS()
	{
		return source.nextTimeMS();
	}

	public TimedFrame nextFrame()
	{
		TimedFrame frame = source.nextFrame();
		return frame == null ? null : owner.scale(frame);
	}

	public void close()
	{
		source.close();
	}
}
