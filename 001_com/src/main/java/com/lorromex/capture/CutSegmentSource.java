/*
 * Serves screen frames with cuts applied. Each request maps the position through adjustForCuts and
 * slices the raw CutFrameSource with the session's marks. It then limits the result to the
 * duration minus the total cut length.
 */
package com.lorromex.capture;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;
import com.lorromex.LimitedFrameSource;
import com.lorromex.TrackSlice;

class CutSegmentSource implements FrameCache {
	final PlaybackController owner;

	CutSegmentSource(final PlaybackController controller) {
		owner = controller;
	}

	public FrameReader2 getReader(final long position) {
		return new LimitedFrameSource(new TrackSlice(new CutFrameSource(this), owner.adjustForCuts(position), owner.session.marks), owner.session.duration - owner.session.marks.getTotalLength());
	}
}
