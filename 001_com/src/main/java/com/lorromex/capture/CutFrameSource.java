/*
 * Supplies frame readers taken directly from the session's screen stream, reached through the
 * owning CutSegmentSource and its PlaybackController.
 */
package com.lorromex.capture;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;

class CutFrameSource implements FrameCache {
	final CutSegmentSource owner;

	CutFrameSource(final CutSegmentSource source) {
		this.owner = source;
	}

	public FrameReader2 getReader(final long position) {
		return (FrameReader2)owner.owner.session.source.getScreenStream().getReader(position);
	}
}
