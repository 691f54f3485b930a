/*
 * Runs the microphone setup dialog for a MicVolumeAction. It reads every label from config under
 * the action event's key, releases the current mic monitor and line, and disables the capture
 * frame while the dialog is up. Afterwards it reopens the selected mic and restarts monitoring.
 * action.micSetup refers to the dialog only between its creation and the end of setVisible.
 */
package com.lorromex.display;

import com.lorromex.capture.MicMonitor;
import com.lorromex.capture.MicSetup;
import com.lorromex.common.Logger;

class MicSetupRunnable implements Runnable {
  final MicVolumeAction action;
  
  MicSetupRunnable(MicVolumeAction action) {
    this.action = action;
  }
  
  public void run() {
    String adjustText = action.owner.config.getString(action.event.getKey(), "button.adjust");
    // Order: start, adjusting, done, too low, too high, disabled; only the last entry has a
    // built-in default.
    String[] micText = new String[]
       {action.owner.config.getString(action.event.getKey(), "level.desc.start"),
        action.owner.config.getString(action.event.getKey(), "level.desc.adjusting"),
        action.owner.config.getString(action.event.getKey(), "level.desc.done"),
        action.owner.config.getString(action.event.getKey(), "level.desc.toolow"),
        action.owner.config.getString(action.event.getKey(), "level.desc.toohigh"),
        action.owner.config.getString(action.event.getKey(), "level.desc.disabled", "<b style=\"color:red;\">This mic doesn't support volume control</b><br>To set the recording volume for this mic use the system controls or choose a different mic.  You can still test the record/playback below.")};
    String[] testText = new String[] {
        action.owner.config.getString(action.event.getKey(), "button.test.rec"),
        action.owner.config.getString(action.event.getKey(), "button.test.play"),
        action.owner.config.getString(action.event.getKey(), "button.test.stop")
        };
    String[] testDesc = new String[] {
        action.owner.config.getString(action.event.getKey(), "test.desc.start"),
        action.owner.config.getString(action.event.getKey(), "test.desc.recording"),
        action.owner.config.getString(action.event.getKey(), "test.desc.playing")
        };
    // OK, Cancel, and the two panel titles, each with a default.
    String[] frameText = new String[] {
        action.owner.config.getString(action.event.getKey(), "button.ok", "OK"),
        action.owner.config.getString(action.event.getKey(), "button.cancel", "Cancel"),
        action.owner.config.getString(action.event.getKey(), "panel.levels", "Microphone Volume"),
        action.owner.config.getString(action.event.getKey(), "panel.test", "Test Playback")
        };

    // The mic monitor and line are released before the dialog opens, so they are not held while
    // the dialog runs.
    if(action.owner.micMonitor != null) {
      action.owner.micMonitor.stopMonitoring();
      action.owner.micMonitor = null;
    }
    if(action.owner.micLine != null) {
      action.owner.audioLines.remove(action.owner.micLine);
      action.owner.micLine = null;
    }
    
    // The frame is re-enabled only if it was enabled before, so a frame that was already disabled
    // stays disabled.
    boolean wasEnabled = action.owner.captureFrame.isEnabled();
    if(wasEnabled)
      action.owner.captureFrame.setEnabled(false);
    Logger.info("Loading MicSetup (mic: " + action.owner.recordingOptions.getSelectedMic() + ")");
    // The selected mic is passed twice, in both the second and the last argument positions.
    action.micSetup = new MicSetup(action.owner.frame, action.owner.recordingOptions.getSelectedMic(), adjustText, testText, micText, testDesc, frameText, action.owner.audioLines, action.owner.recordingOptions.getSelectedMic());
    // Centers the dialog on the capture frame: a frame at x 100 that is 800 wide with a 400-wide
    // dialog gives x = 100 + 400 - 200 = 300.
    action.micSetup.setLocation(action.owner.captureFrame.getBounds().x+action.owner.captureFrame.getBounds().width/2-action.micSetup.getSize().width/2,
                         action.owner.captureFrame.getBounds().y+action.owner.captureFrame.getBounds().height/2-action.micSetup.getSize().height/2);
    action.micSetup.setAlwaysOnTop(true);
    action.micSetup.setVisible(true);
    action.micSetup = null;
    Logger.info("Done with MicSetup.");
    if(wasEnabled) 
      action.owner.captureFrame.setEnabled(true);

    // The selected mic is read again here; a null line leaves no monitor running.
    action.owner.micLine = action.owner.audioLines.openLine(action.owner.recordingOptions.getSelectedMic());
    if(action.owner.micLine != null) {
      // Levels go to micSelector here, while MicMenuState sends them to its AudioLevelPainter.
      action.owner.micMonitor = new MicMonitor(action.owner.micLine, action.owner.micSelector);
      action.owner.micMonitor.startMonitoring();
    }
  }
}
