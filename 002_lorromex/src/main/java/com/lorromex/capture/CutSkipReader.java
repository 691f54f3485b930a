package com.lorromex.capture;

import com.lorromex.ByteSource;
import com.lorromex.CutAudioReader;
import com.lorromex.FrameSource2;
import com.lorromex.LimitedAudioStream;

/**
 * The playback's audio stream with the cuts left out: opened at a time on the cut timeline, it
 * reads from the matching source time, skips the cut ranges, and ends at the length left after
 * the cuts (as ModifiedMedia's cut audio, OverlayCutSource, does).
 */
class CutSkipReader implements FrameSource2 {
  final PlaybackHandler handler;

  CutSkipReader(PlaybackHandler handler) {
    this.handler = handler;
  }

  @Override
  public ByteSource openAt(long ms) {
    ModPlayback playback = handler.owner.state;
    return new LimitedAudioStream(
        new CutAudioReader(playback.source.getAudioSource(), handler.adjustForCuts(ms), playback.marks),
        playback.totalLength - playback.marks.getTotalLength());
  }
}
