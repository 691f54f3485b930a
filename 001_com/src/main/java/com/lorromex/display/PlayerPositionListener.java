/*
 * Restarts playback from the panel's current position whenever the toolbar item reports a change.
 */
package com.lorromex.display;

class PlayerPositionListener implements ToolbarButtonListener {
  PlayerPositionListener(PlayerPanel owner) {
    this.player = owner;
  }

  final PlayerPanel player;

  public void onItemChanged(ToolbarButton item) {
    player.playback.playFrom(player.position);
  }
}
