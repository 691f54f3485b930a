/*
 * Event-queue task that sets the timer view's texts to the formatted current position from
 * rangeStart and the formatted total from the timer's delay. It then re-renders the controls and
 * refreshes the control window.
 */
package com.lorromex.display;

class RefreshRunnable implements Runnable {
  final ItemTimerListener timer;

  RefreshRunnable(ItemTimerListener timer) {
    this.timer = timer;
  }

  public void run() {
    timer.view.setText(RecordingControls.formatCurrent(timer.owner,timer.owner.rangeStart, timer.view), RecordingControls.formatTotal(timer.owner, timer.delay, timer.view));
    timer.owner.renderControls();
    timer.owner.controlWindow.refresh();
  }
}
