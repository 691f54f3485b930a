/*
 * A Runnable that calls release on the given RecordingControls when it runs.
 */
package com.lorromex.display;

class PlayerRefreshTask implements Runnable {
    final RecordingControls playback;

    PlayerRefreshTask(RecordingControls playback) {
        this.playback = playback;
    }

    public void run() {
        playback.release();
    }
}
