/*
 * Plays the webcam source from the previous layer with marked cut ranges removed; ModifiedMedia
 * adds it only when a webcam source exists.
 */
package com.lorromex.modify;

import com.lorromex.FrameSource;
import com.lorromex.SkippingFrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.OffsetLimitedFrames;
import com.lorromex.common.MarkPositions;

class WebcamCutSource implements FrameSource2 {
    final FrameSource2 source;
    final MarkPositions positions;
    final long offsetMs;
    final ModifiedMedia mod;

    WebcamCutSource(ModifiedMedia mod, FrameSource2 source, MarkPositions positions, long offsetMs) {
        this.mod = mod;
        this.source = source;
        this.positions = positions;
        this.offsetMs = offsetMs;
    }

    @Override
    public FrameSource openAt(long ms) {
        // adjustForCuts maps ms from the cut timeline to the layer below before skipping starts;
        // offsetMs is the clip length left after this cut.
        return new OffsetLimitedFrames(new SkippingFrameSource(source, mod.adjustForCuts(positions, ms), positions), offsetMs);
    }
}
