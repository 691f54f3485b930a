/*
 * Receives display state changes and queues a StateApplier with the new state, so the state is
 * applied later on the AWT event thread.
 */
package com.lorromex.display;

import java.awt.EventQueue;

class StateListener implements StateChangeListener<ScreencastFrameDisplay.State> {
  final PlayerControls controls;

  StateListener(PlayerControls controls) {
    this.controls = controls;
  }

  public void onStateChanged(ScreencastFrameDisplay.State newState) {
    EventQueue.invokeLater(new StateApplier(this, newState));
  }
}
