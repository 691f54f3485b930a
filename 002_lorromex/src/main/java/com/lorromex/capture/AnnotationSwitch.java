package com.lorromex.capture;

import com.lorromex.FrameCapturer;
import com.lorromex.PlaybackState;
import com.lorromex.common.Logger;
import com.lorromex.display.ComponentPanel;
import com.lorromex.display.DisplayItem;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

/**
 * The toolbar's Draw button (ToggleAnnotate): turns drawing on the capture region on and off. On,
 * the region's screen is frozen as the recorded image and the drawing surface is put over it; the
 * shapes and zooms go to the capture's annotation file at the recorded position. Off is what the
 * exit button and Escape do too.
 */
class AnnotationSwitch implements CaptureSession.ActionSink, CaptureStateListener, PlaybackState {

  final CaptureSession session;

  AnnotationSwitch(CaptureSession session) {
    this.session = session;
  }

  public void onAction(String name, DisplayItem source) {
    if (!name.equalsIgnoreCase("ToggleAnnotate")) {
      return;
    }
    if (session.toolWindow != null) {
      onStateReset();
      return;
    }
    Rectangle region = session.mainPanel.getBounds();
    BufferedImage image;
    try {
      image = new Robot().createScreenCapture(region);
    } catch (AWTException e) {
      Logger.warn("Failed to capture screen for annotating.");
      return;
    }
    Logger.info("Turning annotations on.");
    // Shapes drawn while paused are moved on when the capture goes on (CaptureController).
    session.pausedEdit = session.recorder == null;
    session.pausePosition = getPosition();
    session.annotating = true;
    session.annotationContainer = new AnnotationPlayImageContainer(session.getMarkPositions(), image, this,
        session.display, session.settings, this);
    session.annotationContainer.setParent(session.frame);
    FrameCapturer.setOverrideImage(image);
    // A dialog, so that the drawing keys reach the surface.
    session.toolWindow = new ComponentPanel(session.frame, region.getSize(), region.getLocation(),
        session.annotationContainer, true);
    session.mainPanel.add(session.toolWindow);
    session.toolWindow.setVisible(true);
    session.overlay.bringToFront();
  }

  /**
   * Turns annotations off (the exit button, Escape, the Draw button again): the surface takes a zoom
   * back and marks the end (resetZoomThen), then closes as PauseCleanupTask does.
   */
  public void onStateReset() {
    if (session.toolWindow == null) {
      return;
    }
    Logger.info("Turning annotations off.");
    session.annotationContainer.resetZoomThen(this::turnOff);
  }

  void turnOff() {
    FrameCapturer.setOverrideImage(null);
    new PauseCleanupTask(session).run();
    session.overlay.refresh();
  }

  /** The drawing options are open: the recording pauses (true) and goes on (false). */
  public void onStateChanged(boolean showing) {
    if (showing) {
      session.overlay.pressPlayPause();
    } else {
      session.overlay.pressRecordButton();
    }
  }

  /** The recorded position, where the shapes are kept. */
  public long getPosition() {
    return session.recorder != null ? session.recorder.getPosition() : session.currentPos;
  }

  public void start() {
  }

  public void pause() {
  }

  public void stop() {
  }

  public boolean isRunning() {
    return session.recorder != null;
  }
}
