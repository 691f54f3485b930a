package com.lorromex.capture;

import com.lorromex.common.StatusListener;

/**
 * The play position as the player reports it: kept on the playback, then handed to the
 * playback's listener and to the player controls. After the end, the next seek starts over at 0.
 */
class PositionStatusListener implements StatusListener {
  final PlaybackHandler handler;
  final StatusListener delegate;

  PositionStatusListener(PlaybackHandler handler, StatusListener delegate) {
    this.handler = handler;
    this.delegate = delegate;
  }

  @Override
  public void onProgress(long ms) {
    handler.owner.state.position = ms;
    handler.owner.clock.onProgress(ms);
    delegate.onProgress(ms);
  }

  @Override
  public void onDone(boolean success) {
    handler.owner.clock.onDone(success);
    delegate.onDone(success);
    handler.seekPending = true;
    handler.playing = true;
  }
}
