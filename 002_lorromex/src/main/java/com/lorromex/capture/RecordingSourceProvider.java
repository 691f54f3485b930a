package com.lorromex.capture;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.OffsetLimitedFrames;
import com.lorromex.SkippingFrameSource;

class RecordingSourceProvider implements FrameSource2 {
	final PlaybackHandler recorder;
	RecordingSourceProvider(PlaybackHandler recorder){
		this.recorder = recorder;
	}
	@Override
	public FrameSource open(long n) {
		return new OffsetLimitedFrames(
				new SkippingFrameSource( new RecordedFrames(this), recorder.adjustForCuts(n) , recorder.session.recording.cuts ),
				recorder.session.recording.durationMS - recorder.session.recording.cuts.getTotalCutMS() );
	}
}
