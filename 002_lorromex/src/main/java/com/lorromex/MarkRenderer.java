/*
 * Draws the caption of the current mark onto each playback frame. Its cursor state (currentMark,
 * nextMark, markIterator, nextStartMS) lives in the shared CaptionedFrameSource, and marks are
 * laid out on the first frame. getPosition returns the timeline's nextStartMS.
 */
package com.lorromex;

import com.lorromex.common.MarkPositions;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

class MarkRenderer implements PlaybackSource2{

	final CaptionedFrameSource timeline;

	MarkRenderer(CaptionedFrameSource timeline) {
		this.timeline = timeline;
	}

	@Override
	public long getPosition() {
		return timeline.nextStartMS;
	}

	@Override
	public void flush() {
		// Do nothing.
	}

	@Override
	public void writeFrame(PlaybackFrame data, long targetPlaybackMs, RepaintRegionSink sink) {
		BufferedImage image = data.getImage();

		// Initialize marks.
		if (timeline.markIterator == null){
			timeline.layoutMarks(image);
		}

		// Iterate to the right mark.
		while((timeline.currentMark != null && ((targetPlaybackMs > timeline.currentMark.startMS + timeline.currentMark.lenMS - 2) || timeline.currentMark.lenMS < 500)) || 
				(timeline.nextMark != null && targetPlaybackMs == timeline.nextMark.startMS)){
			// Advances while the current mark ends within 2 ms of the target or lasts under 500
			// ms, or while the target equals the next mark's start; e.g. a mark at 1000 lasting
			// 3000 is passed once the target exceeds 3998.
			timeline.currentMark = timeline.nextMark;
			timeline.nextMark = timeline.markIterator.hasNext() ? (MarkPositions.Mark) timeline.markIterator.next() : null;
		}
		
		// Once the target reaches nextStartMS, it moves to the next mark's start if startOffsetMS
		// is -1 or later than that start; otherwise it becomes -1.
		if (timeline.nextStartMS != -1 && targetPlaybackMs >= timeline.nextStartMS){
			if (timeline.nextMark != null && (timeline.startOffsetMS == -1 || timeline.nextMark.startMS < timeline.startOffsetMS))
				timeline.nextStartMS = timeline.nextMark.startMS;
			else
				timeline.nextStartMS = -1;
		}

		// A caption is drawn only once its mark's start time has been reached.
		if (timeline.currentMark != null && timeline.currentMark.startMS <= targetPlaybackMs){
			Graphics2D g2 = image.createGraphics();
			timeline.drawCaption(g2, image.getWidth(), image.getHeight(), (String) timeline.currentMark.obj, sink);
		}
	}

}
