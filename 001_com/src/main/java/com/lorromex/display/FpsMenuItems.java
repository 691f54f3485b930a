/*
 * Fills and handles the frames-per-second option menu of the control bar. configure adds the
 * entries in keys order and selects those matching the current rate. handleAction applies a
 * choice: it updates the label, stores the rate, reloads the webcam when only the webcam is used,
 * and refreshes the bar.
 */
package com.lorromex.display;

import com.lorromex.common.Log;
import java.util.List;
import java.util.Map;

class FpsMenuItems extends CaptureOverlay {
    final List keys;
    final Map values;
    final ToolbarButton label;
    final Map labels;
    final ControlBar controlBar;

    FpsMenuItems(final ControlBar controlBar, final ToolbarButton toolbarButton, final List keys, final Map values, final ToolbarButton label, final Map labels) {
        super(controlBar, toolbarButton);
        this.controlBar = controlBar;
        this.keys = keys;
        this.values = values;
        this.label = label;
        this.labels = labels;
    }

    @Override
    protected void configure(final OptionSink optionSink) {
        final int currentFps = this.controlBar.recordingState.getFps(10);
        for (final Object next : this.keys) {
            optionSink.addEntry((String) next, this.values.get(next));
            // Each value must be an Integer, or the cast throws. Every key whose value equals the
            // current rate gets selected, not only the first.
            if (currentFps != ((Integer) this.values.get(next)).intValue()) {
                continue;
            }
            optionSink.selectEntry((String) next);
        }
    }

    @Override
    protected void handleAction(final OptionSink optionSink, final String key, final Object value) {
        // labels maps the Integer rate to its display text; a missing mapping puts a null string
        // into the label.
        this.label.updateText(new String[]{(String) this.labels.get((Integer) value)});
        this.controlBar.recordingState.setFps(((Integer) value).intValue());
        if (this.controlBar.webcamOnly) {
            Log.debug((Object) "Reloading webcam since FPS changed on webcam only.");
            // The webcam source is passed to access$5600 before startWebcam, so the webcam
            // restarts under the new rate.
            ControlBar.access$5600(this.controlBar, this.controlBar.webcamSource);
            this.controlBar.startWebcam();
        }
        // Controls and options are refreshed before the repaint, so the window draws the updated
        // state.
        this.controlBar.refreshControls();
        this.controlBar.updateOptions();
        this.controlBar.window.repaintWindow();
    }
}
