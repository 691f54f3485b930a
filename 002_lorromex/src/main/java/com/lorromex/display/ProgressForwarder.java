/*
 * Passes progress (index, total) to the recorder's fpsSelector, dropping updates while it is null.
 */
package com.lorromex.display;

class ProgressForwarder implements com.lorromex.ProgressListener {
  final PlayerControlsRef ref;

  ProgressForwarder(PlayerControlsRef ref) {
    this.ref = ref;
  }

  public void update(int index, int total) {
    if(ref.recorder.fpsSelector != null) {
      ref.recorder.fpsSelector.update(index, total);
    }
  }
}
