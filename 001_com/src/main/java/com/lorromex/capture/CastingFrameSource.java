/*
 * Wraps another FrameCache and returns its reader for a position as a FrameReader2, so callers of
 * this cache get the narrower type.
 */
package com.lorromex.capture;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;

class CastingFrameSource implements FrameCache {
	final FrameCache delegate;
	final FrameCacheProvider outer;

	CastingFrameSource(final FrameCacheProvider provider, final FrameCache frameReader) {
		this.outer = provider;
		this.delegate = frameReader;
	}

	@SuppressWarnings("cast")
	public FrameReader2 getReader(final long position) {
		return (FrameReader2)delegate.getReader(position);
	}
}
