/*
 * A frame cache that wraps another cache. Each reader it opens covers the slice of the source that
 * the mark positions define. The requested start time is mapped through the cut mod's
 * adjustPosition, and the reader is wrapped in a LimitedFrameSource with the stored start offset.
 */
package com.lorromex.modify;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;
import com.lorromex.LimitedFrameSource;
import com.lorromex.TrackSlice;
import com.lorromex.common.MarkPositions;

class CachedSourceFactory implements FrameCache {

	final FrameCache source;
	final MarkPositions positions;
	final long startOffset;
	final CutMod cutMod;

	CachedSourceFactory(CutMod cutMod, FrameCache source, MarkPositions marks,
			long offsetMs) {
		this.cutMod = cutMod;
		this.source = source;
		positions = marks;
		startOffset = offsetMs;
	}

	@Override
	public FrameReader2 openSource(long startTimeMs) {
		return new LimitedFrameSource(new TrackSlice(source,cutMod.adjustPosition(positions,
				startTimeMs),positions), startOffset);
	}

}
