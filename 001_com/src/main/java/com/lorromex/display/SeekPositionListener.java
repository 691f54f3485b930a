/*
 * A callback that turns the view's horizontal position into a seek time and asks the recorder to
 * seek there.
 */
package com.lorromex.display;

class SeekPositionListener implements ActionCallback {
    final DisplayItem view;
    final int leftInset;
    final int rightInset;
    final RecordingControls playback;

    SeekPositionListener(RecordingControls playback, DisplayItem view, int leftInset, int rightInset) {
        this.playback = playback;
        this.view = view;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    public void handle(DisplayItem view) {
        int actWidth = this.view.getSize().width - leftInset - rightInset;
        long timeWidth = playback.rangeEnd;
        // The x past the left inset is scaled onto 0..rangeEnd and capped at rangeEnd: a width of
        // 200 after insets, an x of 100 past the inset and a rangeEnd of 8000 seek to 4000.
        long seekTime = Math.min(timeWidth * (this.view.getLocation().x - leftInset) / actWidth, playback.rangeEnd);
        playback.recorder.seek(seekTime, false, playback.listener);
    }
}
