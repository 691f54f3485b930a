/*
 * Opens the audio of the playback owner's current source at position n, reached through the parent
 * segment factory.
 */
package com.lorromex.capture;

import com.lorromex.ByteSource;
import com.lorromex.FrameSource2;

class ClickTrackSource implements FrameSource2{
	final SegmentSourceFactory parent;
	ClickTrackSource(SegmentSourceFactory parent){
		this.parent = parent;
	}
	@Override
	public ByteSource openAt(long n) {
		return (ByteSource) parent.playback.owner.state.source.getAudioSource().openAt(n);
	}
}
