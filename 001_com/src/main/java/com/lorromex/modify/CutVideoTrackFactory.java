package com.lorromex.modify;

import com.lorromex.FrameReader2;
import com.lorromex.LimitedFrameSource;
import com.lorromex.TrackFactory;
import com.lorromex.TrackSlice;
import com.lorromex.common.MarkPositions;

class CutVideoTrackFactory implements TrackFactory {
    final TrackFactory source;
    final MarkPositions marks;
    final long offset;
    final CutMod mod;

    CutVideoTrackFactory(CutMod mod, TrackFactory source, MarkPositions posEntries, long offset) {
        this.mod = mod;
        this.source = source;
        this.marks = posEntries;
        this.offset = offset;
    }

    /**
     * Same mapping as the audio factory: a cut-adjusted start, limited by offset.
     */
    @Override
    public FrameReader2 createReader(long time) {
        return new LimitedFrameSource(new TrackSlice(source, mod.adjustPosition(marks, time), marks), offset);
    }
}
