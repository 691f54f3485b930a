package com.lorromex.capture;

import com.lorromex.StreamInfo;
import com.lorromex.common.StatusListener;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.PlayerControls;

import java.awt.Container;

/**
 * Builds a playback's player controls in the container, on the event thread.
 */
class ModPlaybackStartTask implements Runnable {
  final ModPlayback playback;
  final Container container;
  final FrameDisplayProperties display;
  final long seekPosition;
  final StreamInfo source;
  final boolean showCursor;
  final boolean showClicks;
  final StatusListener listener;

  ModPlaybackStartTask(ModPlayback playback, Container container, FrameDisplayProperties display, long seekPosition,
      StreamInfo source, boolean showCursor, boolean showClicks, StatusListener listener) {
    this.playback = playback;
    this.container = container;
    this.display = display;
    this.seekPosition = seekPosition;
    this.source = source;
    this.showCursor = showCursor;
    this.showClicks = showClicks;
    this.listener = listener;
  }

  public void run() {
    playback.display = new PlayerControls(container, display, seekPosition, playback.totalLength, source.getSize(),
        playback.marks, new PlaybackHandler(new PlaybackContext(playback, showCursor, showClicks, display, listener,
            seekPosition)));
  }
}
