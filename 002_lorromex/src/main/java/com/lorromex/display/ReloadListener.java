/*
 * Calls release on the recording controls whenever its item fires; the item itself is ignored.
 */
package com.lorromex.display;

class ReloadListener implements ActionCallback {
    final RecordingControls display;

    ReloadListener(RecordingControls d) {
        this.display = d;
    }

    public void handle(DisplayItem item) {
        display.release();
    }
}
