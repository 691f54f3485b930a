/*
 * Builds readers for a cut stream. Each output time is mapped through CutMod.adjustPosition over
 * the marks into a source time, and the source is sliced there and wrapped with the offset that
 * CutMod computed from the cut.
 */
package com.lorromex.modify;

import com.lorromex.FrameReader2;
import com.lorromex.LimitedFrameSource;
import com.lorromex.TrackFactory;
import com.lorromex.TrackSlice;
import com.lorromex.common.MarkPositions;

class CutAudioTrackFactory implements TrackFactory {
    final TrackFactory source;
    final MarkPositions marks;
    final long offset;
    final CutMod mod;

    CutAudioTrackFactory(CutMod mod, TrackFactory source, MarkPositions marks, long offset) {
        this.mod = mod;
        this.source = source;
        this.marks = marks;
        this.offset = offset;
    }

    @Override
    public FrameReader2 createReader(long time) {
        return new LimitedFrameSource(new TrackSlice(source, mod.adjustPosition(marks, time), marks), offset);
    }
}
