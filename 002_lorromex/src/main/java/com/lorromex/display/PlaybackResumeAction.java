/*
 * Callback that re-enables the recorder and marks an existing but unavailable webcam window as
 * available; the item is not used.
 */
package com.lorromex.display;

class PlaybackResumeAction implements ActionCallback {
  final RecordingControls owner;

  PlaybackResumeAction(RecordingControls owner) {
    this.owner = owner;
  }

  public void handle(DisplayItem item) {
    owner.recorder.setEnabled(true);
    if(owner.webCamWindow != null && !owner.webCamWindow.isAvailable()) {
      owner.webCamWindow.setAvailable(true);
    }
  }
}
