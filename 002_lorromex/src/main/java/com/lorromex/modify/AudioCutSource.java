/*
 * Plays the frame source from the previous layer with its marked cut ranges removed; ModifiedMedia
 * builds one of these per cut mod as the screen layer.
 */
package com.lorromex.modify;

import com.lorromex.FrameSource;
import com.lorromex.SkippingFrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.OffsetLimitedFrames;
import com.lorromex.common.MarkPositions;

class AudioCutSource implements FrameSource2 {
    final FrameSource2 source;
    final MarkPositions positions;
    final long offsetMs;
    final ModifiedMedia mod;

    AudioCutSource(ModifiedMedia mod, FrameSource2 source, MarkPositions positions, long offsetMs) {
        this.mod = mod;
        this.source = source;
        this.positions = positions;
        this.offsetMs = offsetMs;
    }

    @Override
    public FrameSource openAt(long ms) {
        // adjustForCuts turns ms on the cut timeline into a time on the layer below before
        // skipping begins; offsetMs is the clip length left after this cut.
        return new OffsetLimitedFrames(new SkippingFrameSource(source, mod.adjustForCuts(positions, ms), positions), offsetMs);
    }
}
