package com.lorromex.capture;

import com.lorromex.common.Logger;

/**
 * The doUpload job of ActionApplet: encode the capture with the uploadPost* settings and send it to
 * url, telling the page through callbackId. The encode-and-send part (tasks.EncodeAndUploadTask and
 * ScreencastUploader) is not in the build yet, so this answers the page as the upload does when it
 * can't start: callbackId("error", "-1").
 */
class UploadTask implements Runnable {
    final ActionApplet applet;
    final String callbackId;
    final String url;

    UploadTask(ActionApplet applet, String callbackId, String url) {
        this.applet = applet;
        this.callbackId = callbackId;
        this.url = url;
    }

    @Override
    public void run() {
        Logger.warn("Can't upload " + applet.getCaptureId() + " to " + url + ": the uploader is not in this build.");
        applet.m_jsCallBack.call(callbackId, "error", "-1");
    }
}
