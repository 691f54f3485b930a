package com.lorromex.capture;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;
import com.lorromex.LimitedFrameSource;
import com.lorromex.TrackSlice;

/**
 * Builds a frame source that skips cut ranges and ends at the edited length.
 */
class FrameSourceFromSession implements FrameCache {
    final PlaybackController owner;

    FrameSourceFromSession(PlaybackController playbackcontroller) {
        owner = playbackcontroller;
    }

    @Override
    public FrameReader2 getFrame(long playbackStart) {
        // The length is the total duration minus all cuts, for example 60000 minus 5000 gives
        // 55000 ms.
        return new LimitedFrameSource(
                new TrackSlice(new FrameSourceFromBuffer(this), owner.adjustForCuts(playbackStart), owner.context.cuts),
                owner.context.duration - owner.context.cuts.totalDuration());
    }
}
