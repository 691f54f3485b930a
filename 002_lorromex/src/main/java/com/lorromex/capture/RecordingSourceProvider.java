/*
 * Opens recorded frames at position n: n is mapped through the recorder's cuts, the frames are
 * wrapped to skip the state's marks, and the length is limited to the total length minus the
 * marked length.
 */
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
	public FrameSource openAt(long n) {
		return new OffsetLimitedFrames(
				new SkippingFrameSource( new FrameSourceAdapter(this), recorder.adjustForCuts(n) , recorder.owner.state.marks ),
				recorder.owner.state.totalLength - recorder.owner.state.marks.getTotalLength() );
	}
}
