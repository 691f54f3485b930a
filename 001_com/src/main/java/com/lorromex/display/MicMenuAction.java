/*
 * Mic selection menu: configure stops any running mic monitor, releases its line and starts device
 * detection, and handleAction records the picked device name. release either reopens the current
 * mic when nothing was picked, falling back to "NONE" if its line can't be opened, or stores and
 * opens the picked one.
 */
package com.lorromex.display;

import com.lorromex.capture.MicMonitor;
import com.lorromex.common.Log;

import java.awt.Cursor;

import javax.sound.sampled.LineUnavailableException;

class MicMenuAction extends CaptureOverlay {
  String selectedMic;
  boolean selectionMade;
  final String micName;
  final FrameSkin micIcon;
  final String micLabel;
  final String micHint;
  final FrameSkin selectedIcon;
  final AudioLevelIndicator micSource;
  final ControlBar owner;

  MicMenuAction(
    ControlBar owner,
    ToolbarButton source,
    String micName,
    FrameSkin micIcon,
    String micLabel,
    String micHint,
    FrameSkin selectedIcon,
    AudioLevelIndicator micSource) {
    super(owner, source);
    this.selectedMic = null;
    this.owner = owner;
    this.micName = micName;
    this.micIcon = micIcon;
    this.micLabel = micLabel;
    this.micHint = micHint;
    this.selectedIcon = selectedIcon;
    this.micSource = micSource;
  }

  @Override
  protected void configure(OptionSink popup) {
    Log.info("Opening mic menu.");

    popup.addEntryWithAction(micName, null, false, micIcon);
    enable();
    owner.window.setWindowCursor(Cursor.getPredefinedCursor(3));
    owner.usedDevices.clear();
    final DragContext context = new DragContext(this, popup);
    selectedMic = null;

    // The capture is stopped and the line released before detectDevices runs, so detection starts
    // with no line held by the owner.
    if (owner.micCapture != null) {
      owner.micCapture.stop();
      owner.micCapture = null;
    }
    if (owner.micLine != null) {
      owner.audioDevices.releaseLine(owner.micLine);
      owner.micLine = null;
    }

    // While selectionMade is set, release returns at once, so closing the popup during detection
    // changes nothing.
    selectionMade = true;
    owner.audioDevices.detectDevices(context);
  }

  @Override
  protected void handleAction(OptionSink popup, String key, Object value) {
    selectedMic = (String) value;
  }

  @Override
  protected void release(OptionSink popup) {
    if (selectionMade) {
      Log.info("Detecting so not really doing close.");
      return;
    }

    String currentName = owner.recordingState.getMicName();
    // No pick: reopen the stored mic, unless it is null or "NONE", and restart its level monitor.
    if (selectedMic == null) {
      try {
        Log.info("No mic piked in menu so not modifying current mic.");

        if (currentName != null && !currentName.equals("NONE")) {
          owner.micLine = owner.audioDevices.openLine(currentName);
          if (owner.micLine == null) {
            // A null line is raised as LineUnavailableException to reach the fallback below.
            throw new LineUnavailableException();
          }
          owner.micCapture = new MicMonitor(owner.micLine, micSource);
          owner.micCapture.start();
        }
        return;
      } catch (LineUnavailableException ex) {
        // Falling through stores "NONE" as the mic and returns without opening a line.
        selectedMic = "NONE";
      }
    }

    owner.recordingState.setMicName(selectedMic);
    if (selectedMic.equals("NONE")) {
      return;
    }

    owner.micLine = owner.audioDevices.openLine(selectedMic);
    // If openLine returns null for a picked device, the name stays stored but no monitor starts.
    if (owner.micLine != null) {
      owner.micCapture = new MicMonitor(owner.micLine, micSource);
      owner.micCapture.start();
    }
  }
}
