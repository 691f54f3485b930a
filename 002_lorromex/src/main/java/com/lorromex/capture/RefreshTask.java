/*
 * Runnable that calls refresh on the capture held by the given pause state listener.
 */
package com.lorromex.capture;

class RefreshTask implements Runnable {

  final PauseStateListener owner;

  RefreshTask(PauseStateListener owner_) {
    owner = owner_;
  }

  public void run() {
    owner.capture.refresh();
  }
}
