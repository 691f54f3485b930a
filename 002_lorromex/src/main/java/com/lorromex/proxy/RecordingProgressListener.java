/*
 * Receives recorder progress. It stores the elapsed time on CaptureManager, posts a
 * SecondUpdateTask whenever the whole second changes, and stops the recorder when the temp disk is
 * nearly full. It flags that stop so RecordingFinishTask records an error.
 */
package com.lorromex.proxy;

import com.lorromex.common.StatusListener;

import java.awt.EventQueue;

class RecordingProgressListener implements StatusListener {

    final CaptureManager owner;
    long lastSecond;
    long lastCheckMillis;
    boolean stoppedForLowDisk;

    RecordingProgressListener(CaptureManager owner) {
        this.owner = owner;
        this.lastSecond = -1;
        this.lastCheckMillis = -1;
        this.stoppedForLowDisk = false;
    }

    @Override
    public void onProgress(long millis) {
        owner.elapsedMillis = millis;

        int second = (int)(millis / 1000);
        // lastSecond starts at -1 so the first report posts an update; reports at 1,999 and then
        // 2,000 ms post second 2 once.
        if(second != lastSecond) {
            EventQueue.invokeLater(new SecondUpdateTask(this, second));
        }
        lastSecond = second;

        //Check the temp disk at most every 5 seconds and stop recording when it is nearly full.
        if(lastCheckMillis == -1 || millis - lastCheckMillis > 5000) {
            // The first report is always checked, then only reports more than 5,000 ms after the
            // last check: after a check at 0 ms, the next is at 5,001 ms, not 5,000.
            lastCheckMillis = millis;
            if(CaptureManager.isDiskFull(owner.fileStore.getDirectory())) {
                stoppedForLowDisk = true;
                owner.activeRecorder.stop();
            }
        }
    }

    @Override
    public void onDone(boolean succeeded) {
        EventQueue.invokeLater(new RecordingFinishTask(this, succeeded));
    }
}
