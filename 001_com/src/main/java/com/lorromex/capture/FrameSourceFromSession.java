/*
 * Opens a frame source at a playback time. It adjusts the time for cuts, skips the marked cuts in
 * frames from the buffer source, and limits the result to the total length minus the marks' total
 * length.
 */
package com.lorromex.capture;

import com.lorromex.FrameSource2;
import com.lorromex.FrameSource;
import com.lorromex.OffsetLimitedFrames;
import com.lorromex.SkippingFrameSource;

class FrameSourceFromSession implements FrameSource2 {
    final PlaybackHandler owner;

    FrameSourceFromSession(PlaybackHandler playbackcontroller) {
        owner = playbackcontroller;
    }

    @Override
    public FrameSource openAt(long playbackStart) {
        // For example, a total of 60000 with 10000 in marks gives a limit of 50000.
        return new OffsetLimitedFrames(
                new SkippingFrameSource(new FrameSourceFromBuffer(this), owner.adjustForCuts(playbackStart), owner.owner.state.marks),
                owner.owner.state.totalLength - owner.owner.state.marks.getTotalLength());
    }
}
