/*
 * Flips the capture frame's toggled flag on each call; the item passed in is ignored.
 */
package com.lorromex.display;

class ToggleHandler implements ActionCallback {

    final RecordingControls frame;

    ToggleHandler(final RecordingControls controls) {
        this.frame = controls;
    }

    public void handle(DisplayItem item) {
        this.frame.captureFrame.setToggled(!this.frame.captureFrame.isToggled());
    }
}
