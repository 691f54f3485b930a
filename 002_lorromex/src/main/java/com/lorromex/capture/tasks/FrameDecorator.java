/*
 * Lets PlaybackTask swap in frame scaling: decorateFrame wraps the edited media, and wrapFrame
 * supplies the stream handed to the player.
 */
package com.lorromex.capture.tasks;

import com.lorromex.StreamInfo;

import java.awt.Color;
import java.awt.Dimension;

public interface FrameDecorator
{
	public StreamInfo decorateFrame(StreamInfo frame, Dimension size, boolean preserveAspectRatio, Color backgroundColor, boolean smooth);

	public StreamInfo wrapFrame(PlaybackTask task);
}
