package com.lorromex.capture.tasks;

import com.lorromex.StreamInfo;

import java.awt.Color;
import java.awt.Dimension;

/**
 * The playback look (PlaybackTask's size, stretch, background and smooth): the capture's screen
 * frames drawn at the playback size on the background colour.
 */
class ScaledFrameDecorator implements FrameDecorator
{
	public StreamInfo decorateFrame(StreamInfo frame, Dimension size, boolean preserveAspectRatio, Color backgroundColor, boolean smooth)
	{
		return new ScaledMediaSource(frame, size, preserveAspectRatio, backgroundColor, smooth);
	}

	/**
	 * The player plays the task's source as decorated.
	 */
	public StreamInfo wrapFrame(PlaybackTask task)
	{
		return task.frame;
	}
}
