/*
 * Encodes a capture and uploads the result, with progress and outcome sent to a StatusCallback.
 * run() starts the encoder with an EncodeCompletionListener, which starts the upload when encoding
 * succeeds, then blocks until that listener or UploadCallback sets ended and notifies. Afterwards,
 * or on interrupt, the encoder is stopped and any uploader cancelled. The package-visible fields
 * are read by those listeners to build and retry the upload.
 */
package com.lorromex.capture.tasks;

import com.lorromex.capture.Uploader;
import com.lorromex.common.Log;
import com.lorromex.common.StatusCallback;
import com.lorromex.common.recording.Recorder;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

public class UploadTask
    implements Runnable
{
    String captureId;
    String sessionId;
    Recorder encoder;
    Uploader uploader;
    StatusCallback callback;
    String requestTemplate;
    BufferedImage thumbnail;
    private Dimension dimension;
    private Dimension outputDimension;
    private long durationMillis;
    private Integer maxWidth;
    boolean overwrite;
    boolean retryEnabled;
    Map headers;
    List formFields;
    Map extraParams;
    boolean ended;

    public UploadTask(String captureId, String requestTemplate, long durationMillis, Dimension dimension, BufferedImage thumbnail,
            Map headers, List formFields, Recorder encoder, StatusCallback callback)
    {
        this.captureId = captureId;
        this.durationMillis = durationMillis;
        this.dimension = dimension;
        outputDimension = dimension;
        this.thumbnail = thumbnail;
        this.headers = headers;
        this.formFields = formFields;
        this.encoder = encoder;
        this.callback = callback;
        // Fills the placeholders; duration is rounded up to the next whole second, so 4500 becomes
        // 5000 and an exact 4000 also becomes 5000. A null template throws NullPointerException.
        this.requestTemplate = requestTemplate.replace("CAPTURE_ID", captureId).replace("CAPTURE_DURATION",
            String.valueOf(this.durationMillis + (1000L - this.durationMillis % 1000L))).replace(
            "CAPTURE_DIMENSION", this.dimension.width + "x" + this.dimension.height);
    }

    public UploadTask setMaxWidth(Integer maxWidth)
    {
        this.maxWidth = maxWidth;
        return this;
    }

    public UploadTask setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
        return this;
    }

    public UploadTask setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
        return this;
    }

    public UploadTask setRetryEnabled(boolean retryEnabled)
    {
        this.retryEnabled = retryEnabled;
        return this;
    }

    public void run()
    {
        try
        {
            // Update the output size if maxWidth is set
            if (maxWidth != null) {
                // Width is capped at maxWidth with height scaled to match but never above the
                // source: 1920x1080 with maxWidth 960 gives 960x540.
                outputDimension = new Dimension((int)Math.min(outputDimension.getWidth(), maxWidth), (int)Math.min(outputDimension.getHeight(),
                        outputDimension.getHeight() * (maxWidth / outputDimension.getWidth())));
            }

            encoder.start(captureId, durationMillis, outputDimension, new EncodeCompletionListener(this, durationMillis));
        }
        catch (Exception e)
        {
            Log.e(e);
            callback.reportError("-1");
            // A failed start reports "-1" and returns without waiting or stopping anything.
            return;
        }
        try
        {
            synchronized (this)
            {
                while (!ended) wait();
            }
        }
        catch (InterruptedException e)
        {
            Log.d("We're inturrupted so must be time to stop");
            // An interrupt is reported as a cancel, and the cleanup below still runs.
            callback.cancel();
        }
        if (encoder != null)
        {
            // Fields are cleared so each is stopped or cancelled only once here.
            encoder.stop();
            encoder = null;
        }
        if (uploader != null)
        {
            uploader.cancel();
            uploader = null;
        }
    }
}
