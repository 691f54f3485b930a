package com.lorromex.capture;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.OffsetLimitedFrames;
import com.lorromex.SkippingFrameSource;

/**
 * The playback's mouse stream with the cuts left out: opened at a time on the cut timeline, it
 * reads from the matching source time, skips the cut ranges, and ends at the length left after
 * the cuts.
 */
class DisplayOwner implements FrameSource2 {
  final PlaybackHandler handler;

  DisplayOwner(PlaybackHandler handler) {
    this.handler = handler;
  }

  @Override
  public FrameSource openAt(long ms) {
    ModPlayback playback = handler.owner.state;
    return new OffsetLimitedFrames(
        new SkippingFrameSource(new DisplayLookup(this), handler.adjustForCuts(ms), playback.marks),
        playback.totalLength - playback.marks.getTotalLength());
  }
}
