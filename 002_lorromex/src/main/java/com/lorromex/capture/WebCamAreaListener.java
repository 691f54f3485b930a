package com.lorromex.capture;

import com.lorromex.RegionListener;

import java.awt.Rectangle;

/**
 * Keeps the webcam area the user dragged in the player.
 */
class WebCamAreaListener implements RegionListener {
  final PlaybackHandler handler;

  WebCamAreaListener(PlaybackHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onDirtyRegion(Rectangle area) {
    handler.owner.state.modFile.setArea(area);
  }
}
