/*
 * Reports playback events to one JavaScript callback: positions as "playingMS" (only when progress
 * is enabled and sent asynchronously), frames as "playing" with frame and sub-frame, registered
 * events by name, and errors as "error", "-1".
 */
package com.lorromex.capture;

import com.lorromex.capture.tasks.PlaybackListener;
import com.lorromex.display.DisplayItem;

class PlaybackCallbackReporter implements PlaybackListener {
    final CaptureApplet applet;
    final boolean reportProgress;
    final String callbackId;
    int lastFrame;
    int lastSubFrame;
    long lastTime;

    PlaybackCallbackReporter(CaptureApplet applet, boolean reportProgress, String callbackId ){
        this.applet = applet;
        this.reportProgress = reportProgress;
        this.callbackId = callbackId;

        // Starting at -1 means the first onFrame call is always reported.
        this.lastFrame = -1;
        this.lastSubFrame = -1;
        this.lastTime = -1;
    }

    @Override
    public void onPosition(long currentMS) {
        if(reportProgress){
            applet.m_jsCallBack.callAsync(callbackId, true,
                    new String[]{"playingMS", String.valueOf(currentMS)}
                    );
        }

    }

    @Override
    public void onFrame(int frame, int subFrame) {
        // A frame is skipped only when frame, sub-frame and the applet's playback position all
        // match the last report.
        if (frame==lastFrame && subFrame==lastSubFrame && applet.getPlaybackPosition()==lastTime)
            return; // nothing changed since the last report

        lastFrame=frame;
        lastSubFrame=subFrame;
        lastTime=applet.getPlaybackPosition();

        applet.m_jsCallBack.call(callbackId,
                new String[]{"playing", String.valueOf(frame),
                String.valueOf(subFrame)}
                );

    }

    @Override
    public void register(String eventName, DisplayItem item) {
        applet.m_jsCallBack.call(callbackId,
                new String[]{eventName}
                );
    }

    @Override
    public void onError() {
        applet.m_jsCallBack.call(callbackId,
                new String[]{"error", "-1"}
                );

    }

}
