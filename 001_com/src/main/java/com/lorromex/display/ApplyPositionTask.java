/*
 * Runnable that moves the scheduler's view to a position computed from the owner's start time and
 * the scheduler's delay, then re-renders the owner and repaints its window.
 */
package com.lorromex.display;

class ApplyPositionTask implements Runnable {
  final RepaintScheduler task;

  ApplyPositionTask(RepaintScheduler task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.view
      .setPosition(ControlBar.access$4700
        (task.owner, task.owner.startTime, task.view),
        ControlBar.access$4800(task.owner, task.delay, task.view));

    task.owner.renderImage();
    task.owner.window.repaintWindow();
  }
}
