/*
 * Forwards the item with its fixed key to the media controller, then paints the controls panel at
 * once through its current Graphics instead of waiting for a queued repaint.
 */
package com.lorromex.display;

class ScreenPreviewUpdater implements ActionCallback {
  final String key;
  final PlayerControls controls;

  ScreenPreviewUpdater(PlayerControls controls, String key) {
    this.controls = controls;
    this.key = key;
  }
 
  public void handle(DisplayItem item) {
    controls.mediaController.showItem(key, item);
    controls.controlsPanel.paint(controls.controlsPanel.getGraphics());
  }
}
