/*
 * Wraps another frame source. openAt converts the requested time with the modified media's cut
 * adjustment and reads through a CutAudioReader built from the inner source, that start and the
 * mark positions. The reader is wrapped in a LimitedAudioStream using the stored offset.
 */
package com.lorromex.modify;

import com.lorromex.ByteSource;
import com.lorromex.CutAudioReader;
import com.lorromex.FrameSource2;
import com.lorromex.LimitedAudioStream;
import com.lorromex.common.MarkPositions;

class OverlayCutSource implements FrameSource2
{
    final FrameSource2 source;
    final MarkPositions positions;
    final long offsetMs;
    final ModifiedMedia mapper;

    OverlayCutSource( ModifiedMedia mapper, FrameSource2 source, MarkPositions positions, long offsetMs )
    {
        this.mapper = mapper;
        this.source = source;
        this.positions = positions;
        this.offsetMs = offsetMs;
    }

    public ByteSource openAt( long fromMs )
    {
        return new LimitedAudioStream(
            new CutAudioReader( source, mapper.adjustForCuts( positions, fromMs ), positions),
            offsetMs
        );
    }
}
