package com.lorromex.capture;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.OffsetLimitedFrames;
import com.lorromex.SkippingFrameSource;

/**
 * The playback's audio stream with the cuts left out: opened at a time on the cut timeline, it
 * reads from the matching source time, skips the cut ranges, and ends at the length left after
 * the cuts.
 */
class CutSkipReader implements FrameSource2 {
  final PlaybackHandler handler;

  CutSkipReader(PlaybackHandler handler) {
    this.handler = handler;
  }

  @Override
  public FrameSource openAt(long ms) {
    ModPlayback playback = handler.owner.state;
    return new OffsetLimitedFrames(
        new SkippingFrameSource(playback.source.getAudioSource(), handler.adjustForCuts(ms), playback.marks),
        playback.totalLength - playback.marks.getTotalLength());
  }
}
