/*
 * Flips advanced mode, then rebuilds the controls before resizing, rendering and refreshing the
 * control window.
 */
package com.lorromex.display;

class ToggleListener implements ActionCallback {
    final RecordingControls display;

    ToggleListener(RecordingControls d) {
        display = d;
    }

    public void handle(DisplayItem item) {
        display.advancedMode = !display.advancedMode;
        display.buildControls();
        display.resizeToControls();
        display.renderControls();
        display.controlWindow.refresh();
    }
}
