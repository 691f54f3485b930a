/*
 * Each openSource call returns a new FrameReader on the mod source's path, starting at the
 * requested time.
 */
package com.lorromex.modify;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader;
import com.lorromex.FrameReader2;

class TrackSourceFactory implements FrameCache {

	final ModSource modSource;

	TrackSourceFactory(ModSource source) {
		modSource = source;
	}

	@Override
	public FrameReader2 openSource(long startTimeMs) {
		return new FrameReader(modSource.path, startTimeMs);
	}

}
