package com.lorromex.capture;

import com.lorromex.common.FormUtils;

/**
 * Runs on the event thread when a test playback has played to its end: the test controls go back
 * to their start state, as when playback is stopped by the button.
 */
class PlaybackFinishedTask implements Runnable {
    final PlaybackRunnable playback;

    PlaybackFinishedTask(PlaybackRunnable playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        MicSetup setup = playback.playback.setup;
        setup.autoAdjustVolumeButton.setEnabled(true);
        FormUtils.setHtmlText(setup.testDescription, setup.m_recordDescriptionHtmls[0]);
        setup.recordAndPlaybackButton.setText(setup.m_recordButtonLabels[0]);
    }
}
