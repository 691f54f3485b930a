/*
 * Runnable that hands its stored message to the target controller's showMessage, so the message
 * can be queued and shown later.
 */
package com.lorromex.display;

class DeferredCall implements Runnable {
  final String message;
  final InternalAudioToggle target;

  DeferredCall(InternalAudioToggle target, String message) {
    this.target = target;
    this.message = message;
  }

  @Override
  public void run() {
    target.controller.showMessage(message);
  }
}
