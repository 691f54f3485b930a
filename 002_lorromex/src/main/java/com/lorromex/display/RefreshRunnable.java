package com.lorromex.display;

class RefreshRunnable implements Runnable {
  final ItemTimerListener timer;

  RefreshRunnable(ItemTimerListener timer) {
    this.timer = timer;
  }

  public void run() {
    // Updates the current and total time text, then redraws the controls and refreshes the window.
    timer.item.setValues(RecordingControls.formatCurrentTime(timer.owner,timer.owner.rangeStart, timer.item), RecordingControls.formatTotalTime(timer.owner, timer.startTime, timer.item));
    timer.owner.renderControls();
    timer.owner.controlWindow.refresh();
  }
}
