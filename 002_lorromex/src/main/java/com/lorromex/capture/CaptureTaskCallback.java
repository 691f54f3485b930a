package com.lorromex.capture;

import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.capture.tasks.RunnableTask;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

/**
 * Runs a capture task and then clears the capture's recording marker.
 */
class CaptureTaskCallback implements RunnableTask {
    final CaptureApplet applet;
    final RecordingTask task;
    final String callBack;

    CaptureTaskCallback(CaptureApplet applet, RecordingTask task, String callBack) {
        this.applet = applet;
        this.task = task;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // The page is told before the task runs; the marker is cleared even after a normal return,
        // and only a failure to clear it is logged.
        applet.m_jsCallBack.call(callBack, "showing");
        task.run();
        if (!TempDirectory.clearRecording(applet.getCaptureId())) {
            Logger.warn("Failed to remove ignore after capturing for capture Id: " + applet.getCaptureId());
        }
    }
}
