/*
 * Each openSource call returns a new MouseFileReader on the mod source's path, starting at the
 * requested time.
 */
package com.lorromex.modify;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;
import com.lorromex.MouseFileReader;

class StreamSourceFactory implements FrameCache {

	final ModSource modSource;

	StreamSourceFactory(ModSource source) {
		modSource = source;
	}

	@Override
	public FrameReader2 openSource(long startTimeMs) {
		return new MouseFileReader(modSource.path, startTimeMs);
	}

}
