package com.lorromex.display;

class ApplyPositionTask implements Runnable {
  final ItemTimerListener task;

  ApplyPositionTask(ItemTimerListener task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.item
      .setLabels(RecordingControls.formatCurrent
        (task.owner, task.owner.currentTimeMS, task.item),
        RecordingControls.formatTotal(task.owner, task.duration, task.item));

    task.owner.renderControls();
    task.owner.controlWindow.repaintWindow();
  }
}
