/*
 * Runs on the AWT event thread, stores the recorded second count on the active capture and saves
 * the list, doing nothing once the recording has been released.
 */
package com.lorromex.proxy;

class SecondUpdateTask implements Runnable {

    final RecordingProgressListener listener;
    final int second;

    SecondUpdateTask(RecordingProgressListener listener, int second) {
        this.listener = listener;
        this.second = second;
    }

    public void run() {
        synchronized (listener.owner) {
            if (listener.owner.activeCapture != null) {
                listener.owner.activeCapture.setCapturedSeconds(second);
                listener.owner.persistCaptures();
            }
        }
    }
}
