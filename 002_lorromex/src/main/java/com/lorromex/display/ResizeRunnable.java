/*
 * Event-queue task that labels the relay event with min(width, index) and height, then re-renders
 * the controls and refreshes the window. For example, width 10 with index 7 shows "7".
 */
package com.lorromex.display;

class ResizeRunnable implements Runnable {
  final int width;
  final int height;
  final ProgressRelay relay;

  ResizeRunnable(ProgressRelay relay, int width, int height) {
    this.relay = relay;
    this.width = width;
    this.height = height;
  }

  public void run() {
    relay.event.setLabels(String.valueOf(Math.min(width, relay.index)), String.valueOf(height));
    relay.controller.renderControls();
    relay.controller.controlWindow.refresh();
  }
}
