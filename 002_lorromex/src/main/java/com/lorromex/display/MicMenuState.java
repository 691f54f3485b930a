/*
 * Runs the microphone selection menu on a control panel. populate adds the header entry, shows a
 * wait cursor and releases the current mic monitor and line. It then registers a
 * MicrophoneMenuUpdater with the owner's audio lines. onItemSelected stores the chosen value in
 * selectedMic. Unless reopening is set, onClosed saves that choice, reopens the line and starts a
 * MicMonitor that feeds the AudioLevelPainter.
 */
package com.lorromex.display;

import java.awt.Cursor;

import javax.sound.sampled.LineUnavailableException;

import com.lorromex.capture.MicMonitor;
import com.lorromex.common.Logger;

class MicMenuState extends ControlPanel {
  final ImageSet images;
  final String altKey;
  final ImageSet altImages;
  String selectedMic;
  final String dataKey;
  final String menuKey;
  final AudioLevelPainter levelPainter;
  final RecordingControls owner;

  boolean reopening;
  
  MicMenuState(RecordingControls owner, DisplayItem item, String menuKey, ImageSet images, String altKey, String dataKey, ImageSet altImages, AudioLevelPainter levelPainter) {
    super(owner, item);
    this.owner = owner;
    selectedMic = null;
    this.menuKey = menuKey;
    this.images = images;
    this.dataKey = dataKey;
    this.altKey = altKey;
    this.altImages = altImages;
    this.levelPainter = levelPainter;
  }

  @Override
  protected void populate(PopupMenu menu) {
    Logger.info("Opening mic menu.");

    menu.addEntryWithAction(menuKey, null, false, images);

    activate();
    owner.controlWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The used-device list is cleared before the updater is registered.
    owner.usedDevices.clear();
    MicrophoneMenuUpdater listener = new MicrophoneMenuUpdater(this, menu);

    selectedMic = null;

    // The monitor is stopped before its line is removed from the audio lines.
    if(owner.micMonitor != null) {
      owner.micMonitor.stopMonitoring();
      owner.micMonitor = null;
    }
    if(owner.micLine != null) {
      owner.audioLines.remove(owner.micLine);
      owner.micLine = null;
    }

    // populate sets this flag; while it is true, onClosed returns without touching the mic.
    reopening = true;
    
    owner.audioLines.addListener(listener);
  }
  
  @Override
  protected void onItemSelected(PopupMenu menu, String key, Object value) {
    selectedMic = (String)value;
  }

  @Override
  protected void onClosed(PopupMenu menu) {
    if(reopening) {
      Logger.info("Detecting so not really doing close.");
      return;
    }
    String currentMicValue = owner.recordingOptions.getSelectedMic();
    if(selectedMic == null) {
      try {
        Logger.info("No mic piked in menu so not modifying current mic.");
        // With no pick and no current mic, or the "NONE" value, nothing is opened.
        if(currentMicValue == null || currentMicValue.equals("NONE")) {
          return;
        }
        owner.micLine = owner.audioLines.openLine(currentMicValue);
        if(owner.micLine != null) {
          owner.micMonitor = new MicMonitor(owner.micLine, levelPainter);
          owner.micMonitor.startMonitoring();
        } else {
          // A null line is turned into the exception so it joins the failure path below.
          throw new LineUnavailableException();
        }
        return;
      } catch(LineUnavailableException e) {
        // On failure the code falls through, saves "NONE" and returns without opening anything, so
        // the stored mic is cleared.
        selectedMic = "NONE";
      }
    }
        
    owner.recordingOptions.setSelectedMic(selectedMic);
    if(selectedMic.equals("NONE")) {
      return;
    }

    owner.micLine = owner.audioLines.openLine(selectedMic);
    // Here a null line just leaves no monitor running; no exception is raised.
    if(owner.micLine != null) {
      owner.micMonitor = new MicMonitor(owner.micLine, levelPainter);
      owner.micMonitor.startMonitoring();
    }
  }
}
