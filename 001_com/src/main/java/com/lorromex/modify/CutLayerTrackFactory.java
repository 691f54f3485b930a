/*
 * Builds layer readers for a cut stream. Each output time is mapped through CutMod.adjustPosition
 * over the marks, the source is cut there, and the result is wrapped with the offset that CutMod
 * computed.
 */
package com.lorromex.modify;

import com.lorromex.AudioSource;
import com.lorromex.CutTrack;
import com.lorromex.LayerTrack;
import com.lorromex.TrackFactory;
import com.lorromex.common.MarkPositions;

class CutLayerTrackFactory implements TrackFactory {
    final TrackFactory source;
    final MarkPositions marks;
    final long offset;
    final CutMod mod;

    CutLayerTrackFactory(CutMod mod, TrackFactory source, MarkPositions posEntries, long offset) {
        this.mod = mod;
        this.source = source;
        this.marks = posEntries;
        this.offset = offset;
    }

    @Override
    public AudioSource createReader(long time) {
        return new LayerTrack(new CutTrack(source, mod.adjustPosition(marks, time), marks), offset);
    }
}
