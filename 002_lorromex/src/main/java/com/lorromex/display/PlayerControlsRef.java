/*
 * Starts a capture when the record item is activated. It first settles the truncation point. A
 * start within 100 ms of the end, a configuration that forbids truncation, or the user choosing to
 * continue each move rangeStart to rangeEnd, and closing the dialog aborts. It then fixes the
 * original capture size, hides an overlapping webcam preview, closes the level monitors and picks
 * the audio lines. Finally it calls recorder.start from rangeStart with progress, seek and level
 * listeners built on this object.
 */
package com.lorromex.display;

import com.lorromex.MouseEventRecorder;
import com.lorromex.AudioUtil;
import com.lorromex.common.Log;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

class PlayerControlsRef implements ActionCallback {

    final RecordingControls recorder;
    /** The same controls, by the name the level listener reads. */
    final RecordingControls recordingControls;
    final DisplayItem source;

    PlayerControlsRef(RecordingControls r, DisplayItem source1)
    {
        recorder = r;
        recordingControls = r;
        source = source1;
    }

    public void handle(DisplayItem source)
    {
        // Example: rangeStart 4950 and rangeEnd 5000 give 5050 >= 5000, so the start snaps to the
        // end and no truncation is offered.
        if (recorder.rangeStart + 100L >= recorder.rangeEnd)
            recorder.rangeStart = recorder.rangeEnd;
        if (recorder.config.getValue(this.source.getName(), "allowtruncate", Boolean.valueOf(true))) {
            // The user is asked only when there is a real truncation point before the end of the
            // recording.
            if (recorder.rangeStart != recorder.rangeEnd && recorder.rangeStart < recorder.duration) {
                String startTimeFormat = RecordingControls.formatTime(recorder, recorder.rangeStart, true);
                String resultBoxMessage = recorder.config.getFormatted(this.source.getName() + ".warning.msg", new String[] {startTimeFormat});
                String truncateOption = recorder.config.getFormatted(this.source.getName() + ".warning.truncate", new String[] {startTimeFormat});
                String continueOption = recorder.config.getFormatted(this.source.getName() + ".warning.continue", new String[] {startTimeFormat});
                // Index 1 is the continue button and index 0 the truncate button, matching the
                // order of the array passed below.
                int defaultOption = recorder.config.getValue(this.source.getName(), "warning.default", "continue").equals("continue") ? 1 : 0;
                int result;
                // A missing message skips the dialog and truncates. A result of 0 also truncates,
                // -1 means the dialog was closed, and any other value continues.
                if (resultBoxMessage == null || (result = recorder.showOptionDialog(resultBoxMessage, new String[] {
                    truncateOption, continueOption
                }, defaultOption)) == 0) {
                    Log.debug((Object)("Truncating to position: " + startTimeFormat));
                } else if (result == -1) {
                    Log.debug((Object) "They closed warning box so not starting capture.");
                    return;
                } else {
                    Log.debug((Object) "Not truncating after playback");
                    recorder.rangeStart = recorder.rangeEnd;
                }
            }
        } else {
            Log.debug((Object) "Forcing no truncate since we're configured not to allow it.");
            recorder.rangeStart = recorder.rangeEnd;
        }
        Dimension currentSize = recorder.webCamOnly ? recorder.webCamSize : recorder.captureFrame.getComponent().getSize();
        // The first capture, or one with no stored size, records the current size and hands it to
        // the mouse recorder as an override.
        if (recorder.rangeEnd == 0L || recorder.originalSize == null) {
            recorder.originalSize = new Dimension(currentSize);
            MouseEventRecorder.setSizeOverride(recorder.originalSize);
        }
        // Full screen means the capture component is exactly the screen size; webcam-only mode
        // never counts as full screen.
        boolean fullscreen = !recorder.webCamOnly && currentSize.equals(Toolkit.getDefaultToolkit().getScreenSize());
        if (!recorder.webCamOnly && recorder.webCamWindow != null && (fullscreen || recorder.webCamWindow.isAutoPlaced())) {
            // The warning dialog appears once, because clearing enabled suppresses it on later
            // captures; the preview itself is hidden every time.
            if (recorder.enabled) {
                Point center = recorder.controlWindow.getBoundsLocation();
                center.translate(recorder.controlWindow.getWindowSize().width / 2, recorder.controlWindow.getWindowSize().height / 2);
                // An undecorated, always-on-top frame at the centre of the control window serves
                // as the dialog's parent, and it is disposed even if the dialog throws.
                Frame dialogOwner = new Frame();
                dialogOwner.setAlwaysOnTop(true);
                dialogOwner.setResizable(false);
                dialogOwner.setUndecorated(true);
                dialogOwner.setLocation(center);
                dialogOwner.setVisible(true);
                try {
                    JOptionPane.showMessageDialog(dialogOwner, "Hiding web cam preview window while recording since it overlaps capture area.", "Hiding Web Cam Preview", 2);
                } finally {
                    dialogOwner.setVisible(false);
                    dialogOwner.dispose();
                }
                recorder.enabled = false;
            }
            recorder.webCamWindow.setShown(false);
        }
        // The level monitors are closed and dropped before recording starts.
        if (recorder.micMonitor != null) {
            recorder.micMonitor.close();
            recorder.micMonitor = null;
        }
        if (recorder.systemMonitor != null) {
            recorder.systemMonitor.close();
            recorder.systemMonitor = null;
        }
        if (!recorder.webCamOnly && !fullscreen)
            recorder.recordingOptions.updateSize(recorder.captureFrame.getComponent());
        boolean exclusivePlayback = recorder.config.getValue(recorder.frameName, "narration", Boolean.valueOf(false));
        AudioUtil.setEnabled(!exclusivePlayback);
        // Because && binds tighter, this stops the recorder when there is no system line, or when
        // there is no mic line outside narration mode; otherwise it starts the recorder with the
        // system line.
        if (recorder.systemLine == null || recorder.micLine == null && !exclusivePlayback)
            recorder.recorder.stop();
        else
            recorder.recorder.startWithSource(recorder.systemLine, new SliderValueListener(this));
        // Outside narration mode the system line stands in for a missing mic line; in narration
        // mode the line may stay null.
        TargetDataLine line = recorder.micLine;
        if (line == null && !exclusivePlayback)
            line = recorder.systemLine;
        recorder.tooltips.reset();
        recorder.recorder.start(recorder.rangeStart, line, new PlayerProgressForwarder(this), new ControlsSeekListener(this), new ProgressForwarder(this));
    }
}
