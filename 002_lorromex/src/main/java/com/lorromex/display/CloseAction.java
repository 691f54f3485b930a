/*
 * Callback that asks the player controls to update later; the item it receives is not used.
 */
package com.lorromex.display;

class CloseAction implements ActionCallback {
  final PlayerControls controls;

  CloseAction(PlayerControls controls) {
    this.controls = controls;
  }

  public void handle(DisplayItem item) {
    controls.updateLater();
  }
}
