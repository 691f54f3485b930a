/*
 * Wraps a frame reader and stops it at a timestamp limit: frames stamped after the limit come back
 * as null, and positions at or past it read as -1.
 */
package com.lorromex;

import java.awt.image.BufferedImage;

public class LimitedFrameSource implements FrameReader2 {

	private FrameReader2 source;

	private long limit;

	private long lastPosition;

	public LimitedFrameSource(FrameReader2 source, long limit) {
		this.limit = limit;
		this.source = source;
	}

	@Override
	public TimedValue<BufferedImage> nextFrame() {
		TimedValue<BufferedImage> nextFrame = source.nextFrame();
		if (nextFrame == null)
			return nextFrame;

		// A frame stamped exactly at the limit is still returned.
		if (nextFrame.getTimestamp() > limit) {
			return null;
		}

		lastPosition = nextFrame.getTimestamp();

		return nextFrame;
	}

	@Override
	public long getPosition() {
		long position = source.getPosition();
		if (position == -1) {
			return -1;
		}

		if (position >= limit) {
			return -1;
		}

		return position;
	}

	@Override
	public void close() {
		source.close();
	}

}
