/*
 * Seeks the media controller to the controls' currentMS position; the item passed in is ignored.
 */
package com.lorromex.display;

class RefreshHandler implements ActionCallback {

    final PlayerControls panel;

    RefreshHandler(final PlayerControls controls) {
        this.panel = controls;
    }

    public void handle(DisplayItem item) {
        this.panel.mediaController.seekTo(this.panel.currentMS);
    }
}
