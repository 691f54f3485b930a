package com.lorromex.capture;

import com.lorromex.common.StatusListener;
import com.lorromex.display.FrameDisplayProperties;

/**
 * What a playback's PlaybackHandler works on: the playback (ModPlayback), whether the cursor and
 * the clicks are shown, the skin, the listener that hears the play position, and the start.
 */
class PlaybackContext {
  final ModPlayback state;
  final boolean showCursor;
  final boolean showClicks;
  final FrameDisplayProperties display;
  final StatusListener clock;
  final long startPosition;

  PlaybackContext(ModPlayback state, boolean showCursor, boolean showClicks, FrameDisplayProperties display,
      StatusListener clock, long startPosition) {
    this.state = state;
    this.showCursor = showCursor;
    this.showClicks = showClicks;
    this.display = display;
    this.clock = clock;
    this.startPosition = startPosition;
  }
}
