package com.lorromex.capture;

import com.lorromex.CaptureDetails;
import com.lorromex.capture.tasks.EncodeAndUploadTask;
import com.lorromex.common.Logger;

import java.io.IOException;

/**
 * The doUpload job of ActionApplet: builds the encode job for the capture with the uploadPost*
 * settings, then encodes it and uploads it to url, reporting progress to JavaScript.
 */
class UploadHandler implements Runnable {
    final ActionApplet applet;
    final String callbackId;
    final String url;

    UploadHandler(ActionApplet applet, String callbackId, String url) {
        this.applet = applet;
        this.callbackId = callbackId;
        this.url = url;
    }

    @Override
    public void run() {
        CaptureDetails details;
        try {
            details = new CaptureDetails(applet.getCaptureId());
        } catch (IOException e) {
            // Nothing to encode: JavaScript gets the upload's failure.
            Logger.error(e);
            applet.m_jsCallBack.call(callbackId, "error", "-1");
            return;
        }
        CaptureFrame job = applet.createEncodeJob(details, applet.m_uploadFileType,
                applet.m_uploadEncoderUrl, applet.m_uploadEncoderExe, details.getFrameRate(),
                applet.m_removeAudio, applet.m_removeWebCam, applet.m_uploadPostMaxWidth);
        // The first frame is the previews' image; the preview URLs and the extra headers go to
        // the uploader. The task hands its uploadName to the uploader as the method and its
        // deleteAfter as the "request URL first" mode. Runs on this thread until the upload ends.
        new EncodeAndUploadTask(applet.getCaptureId(), url, details.getDuration(), details.getResolution(),
                job.image, applet.m_uploadPreviewWidthToUrls, applet.m_uploadExtraHeaders, job.settings,
                new UploadProgressHandler(this, applet.m_jsCallBack, callbackId, true, job))
                .setMaxWidth(applet.m_uploadPostMaxWidth)
                .setUploadName(applet.m_uploadPostMethod)
                .setDeleteAfter(applet.m_uploadRequestPostUrl)
                .run();
    }
}
