/*
 * Wraps a Runnable: before it runs, the executor gets the callback name and url and is pointed at
 * the task as current. The task info is reset in finally, even if the task throws.
 */
package com.lorromex.capture;

class CallbackTask
  implements Runnable
{
  final String callbackName;
  final String callbackUrl;
  final Runnable task;
  final TaskExecutor executor;

  CallbackTask(TaskExecutor taskExecutor, String cbName, String cbUrl, Runnable r)
  {
    this.executor = taskExecutor;
    this.callbackName = cbName;
    this.callbackUrl = cbUrl;
    this.task = r;
  }

  public void run() {
    this.executor.setTaskInfo(this.callbackName, this.callbackUrl);
    try {
      this.executor.currentTask = this.task;
      this.task.run();
    } finally {
      this.executor.setTaskInfo(null, null);
    }
  }
}
