/*
 * Opens a capture's audio by id through InternalAudio, using the session id of the ModSource given
 * at construction.
 */
package com.lorromex.modify;

import com.lorromex.InternalAudio;
import com.lorromex.FrameCache;
import com.lorromex.AudioSource;

class CaptureLookup implements FrameCache {
	final ModSource source;
	
	CaptureLookup(ModSource source) {
		this.source = source;
	}

	@Override
	public AudioSource getCaptureById(long captureId) {
		return InternalAudio.openAudio(source.sessionId, captureId);
	}
}
