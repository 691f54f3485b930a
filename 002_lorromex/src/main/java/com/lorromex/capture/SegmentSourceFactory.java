/*
 * FrameSource2 whose openAt builds an audio byte source for time l: a CutAudioReader over a
 * ClickTrackSource, started at the cut-adjusted position and limited to the remaining uncut
 * length.
 */
package com.lorromex.capture;

import com.lorromex.ByteSource;
import com.lorromex.CutAudioReader;
import com.lorromex.LimitedAudioStream;

class SegmentSourceFactory implements com.lorromex.FrameSource2
{
    final PlaybackHandler playback;

    SegmentSourceFactory(PlaybackHandler playback)
    {
        this.playback = playback;
    }

    public ByteSource openAt(long l)
    {
        // The limit is total minus marks minus l: 60000 ms total, 10000 ms of marks and l = 20000
        // give 30000 ms.
        return new LimitedAudioStream(new CutAudioReader(new ClickTrackSource(this), playback.adjustForCuts(l), playback.owner.state.marks), playback.owner.state.totalLength - playback.owner.state.marks.getTotalLength() - l);
    }
}
