package com.lorromex.display;

class SeekPositionListener implements PositionListener {
    final ToolbarButton view;
    final int leftInset;
    final int rightInset;
    final ControlBar playback;

    SeekPositionListener(ControlBar playback, ToolbarButton view, int leftInset, int rightInset) {
        this.playback = playback;
        this.view = view;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    /**
     * Maps the thumb position within the insets to a time: with a 200 px track, x 50 past the left
     * inset and an end of 10000, it seeks to 2500.
     */
    public void onPositionChanged(ToolbarButton view) {
        int actWidth = this.view.getSize().width - leftInset - rightInset;
        long timeWidth = playback.endTime;
        // Capped at the end time.
        long seekTime = Math.min(timeWidth * (this.view.getLocation().x - leftInset) / actWidth, playback.endTime);
        playback.webCamController.seek(seekTime, false, playback.handler);
    }
}
