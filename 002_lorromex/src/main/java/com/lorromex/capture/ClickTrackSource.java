package com.lorromex.capture;

import com.lorromex.ByteSource;
import com.lorromex.FrameSource2;

class ClickTrackSource implements FrameSource2{
	final PlaybackSources parent;
	ClickTrackSource(PlaybackSources parent){
		this.parent = parent;
	}
	@Override
	public ByteSource open(long n) {
		return (ByteSource) parent.recorder.session.recording.audio.getSource().open(n);
	}
}
