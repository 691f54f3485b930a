/*
 * Captures the screen area under the capture frame with Robot and hands the image to the recorder.
 */
package com.lorromex.display;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;

import com.lorromex.common.Logger;

class ScreenCaptureAction implements ActionCallback {
  final RecordingControls owner;

  ScreenCaptureAction(RecordingControls owner) {
    this.owner = owner;
  }

  public void handle(DisplayItem item) {
    try {
      // The bounds are read before hiding, and the frame is hidden so the capture shows what lies
      // beneath it.
      Rectangle bounds = owner.captureFrame.getBounds();
      owner.captureFrame.setVisible(false);

      owner.recorder.setImage(new Robot().createScreenCapture(bounds));

      owner.captureFrame.setVisible(true);
    } catch(AWTException e) {
      Logger.warn("Failed to capture screen.");
    }
  }
}
