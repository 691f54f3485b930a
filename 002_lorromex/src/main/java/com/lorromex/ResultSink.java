/*
 * CompletionListener that stores each received frame in the owner's cursor field and ignores
 * completion.
 */
package com.lorromex;

class ResultSink implements CompletionListener {
  final ScaledCursorRecorder owner;

  ResultSink(ScaledCursorRecorder owner) {
    this.owner = owner;
  }

  public void onFrame(CapturedFrame f) {
    owner.cursor = f;
  }

  public void onDone() {
  }
}
