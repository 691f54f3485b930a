package com.lorromex.capture;

import com.lorromex.CaptureDetails;
import com.lorromex.common.Logger;
import com.lorromex.common.ProgressNotifier;

import java.io.IOException;

/**
 * Builds the encode job for the capture and runs an export that reports progress to JavaScript.
 */
class ExportTask implements Runnable {
    final ActionApplet applet;
    final String callbackId;

    ExportTask(ActionApplet applet, String callbackId) {
        this.applet = applet;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        CaptureDetails details;
        try {
            // If the capture details cannot be read, JavaScript gets "exporting" with -2 and
            // nothing is exported.
            details = new CaptureDetails(applet.getCaptureId());
        } catch (IOException e) {
            Logger.error(e);
            applet.m_jsCallBack.call(callbackId, "exporting", "-2");
            return;
        }
        CaptureFrame job = applet.createEncodeJob(details, applet.m_exportFileType,
                applet.m_exportFileEncoderUrl, applet.m_exportFileEncoderExe, details.getFrameRate(),
                applet.m_removeAudio, applet.m_removeWebCam, applet.m_exportFileMaxWidth);
        // Runs on this thread, so the call blocks until the export finishes.
        new com.lorromex.capture.tasks.ExportTask(applet.getCaptureId(), applet.m_exportFilePath,
                details.getDuration(), details.getResolution(), applet.m_exportFileMaxWidth,
                job.settings, new ProgressNotifier(applet.m_jsCallBack, callbackId, true)).run();
    }
}
