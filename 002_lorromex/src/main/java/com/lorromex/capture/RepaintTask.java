/*
 * Runnable that repaints the owner's container, so a repaint can be queued as a task.
 */
package com.lorromex.capture;

class RepaintTask implements Runnable {

  final RepaintHost owner;

  RepaintTask(RepaintHost owner_) {
    owner = owner_;
  }

  public void run() {
    owner.container.repaint();
  }
}
