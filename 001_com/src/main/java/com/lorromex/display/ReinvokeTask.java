package com.lorromex.display;

/**
 * Runnable that calls release on the control bar when run.
 */
class ReinvokeTask implements Runnable {
    final ControlBar playback;

    ReinvokeTask(ControlBar playback) {
        this.playback = playback;
    }

    public void run() {
        playback.release();
    }
}
