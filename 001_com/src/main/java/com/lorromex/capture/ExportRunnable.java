/*
 * Exports the applet's current capture. It loads the capture details, builds an encode job from
 * the applet's export settings, and runs an ExportTask on the calling thread. Progress is reported
 * to the applet's callback under the given file name.
 */
package com.lorromex.capture;

import com.lorromex.CaptureDetails;
import com.lorromex.capture.tasks.ExportTask;
import com.lorromex.common.ProgressNotifier;
import com.lorromex.common.Log;

import java.io.IOException;

class ExportRunnable implements Runnable {
    final String fileName;
    final ActionApplet applet;

    ExportRunnable(ActionApplet actionapplet, String s) {
        applet = actionapplet;
        fileName = s;
    }

    @Override
    public void run() {
        CaptureDetails capturedetails;
        try {
            capturedetails = new CaptureDetails(applet.getCaptureId());
        } catch (IOException ioexception) {
            Log.error(ioexception);
            applet.m_jsCallBack.call(fileName, new String[] {"exporting", "-2"});
            return;
        }
        // The frame rate comes from the loaded details; the type, encoder, audio and webcam
        // removal and maximum width come from applet fields.
        CaptureFrame encodejob = applet.createEncodeJob(capturedetails, applet.m_exportFileType,
                applet.m_exportFileEncoderUrl, applet.m_exportFileEncoderExe, capturedetails.getFrameRate(),
                applet.m_removeAudio, applet.m_removeWebCam, applet.m_exportFileMaxWidth);
        // Only the encode job's settings are passed on here.
        ExportTask exporttask = new ExportTask(applet.getCaptureId(), applet.m_exportFilePath,
                capturedetails.getDuration(), capturedetails.getResolution(), applet.m_exportFileMaxWidth,
                encodejob.settings, new ProgressNotifier(applet.m_jsCallBack, fileName, true));
        // run is called directly, so this thread blocks until the export finishes.
        exporttask.run();
    }
}
