/*
 * Runs one queued encode. It marks the capture Encoding and renumbers the waiting ones, builds
 * readers for the capture's raw frames, mouse data and audio, and hands them to an EncoderProcess.
 * The encoder reports back through EncodeListener, which sets the final state and sets ended; this
 * thread waits on the encoder until then. List membership, checked under the CaptureManager lock
 * before and after encoding, is how a deletion is noticed.
 */
package com.lorromex.proxy;

import com.lorromex.AudioFileReader;
import com.lorromex.FFmpegEncoder;
import com.lorromex.FrameFileReader;
import com.lorromex.OverlayOwner;
import com.lorromex.VideoFileUtils;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;
import com.lorromex.proxy.Capture.CaptureState;
import com.lorromex.proxy.Capture.CaptureType;

import java.awt.Dimension;

class EncodeTask implements Runnable {

    final CaptureManager owner;
    final Capture capture;
    boolean ended;

    EncodeTask(CaptureManager owner, Capture capture) {
        this.owner = owner;
        this.capture = capture;
    }

    public void run() {
        // Checking membership and setting Encoding under the same lock as deleteCapture means a
        // delete happens wholly before or wholly after this step.
        synchronized(owner) {
            if(!owner.getCaptures().contains(capture)) {
                //Got cancelled while waiting in the queue.
                return;
            }
            capture.setCaptureState(CaptureState.Encoding);
            capture.setQueuePosition(0);
            // Renumbering walks the list in order, so two other captures still EncodingQueued get
            // 1 and 2, while this one has 0.
            int queueCount = 1;
            for(Capture c : owner.getCaptures()) {
                if(c.getCaptureState() == CaptureState.EncodingQueued) {
                    c.setQueuePosition(queueCount++);
                }
            }
            owner.persistCaptures();
        }

        try {
            String captureId = String.valueOf(capture.getId());
            FrameFileReader frameSource = new FrameFileReader(captureId, 0L);
            VideoFileUtils clickSource = new VideoFileUtils(captureId, 0L);
            // Audio is optional; without an audio file the encoder gets a null audio source.
            AudioFileReader audioSource = AudioFileReader.exists(captureId) ? new AudioFileReader(captureId, 0L) : null;
            long durationMillis;

            if (audioSource != null) {
                durationMillis = AudioFileReader.getDurationFrames(captureId);
            } else {
                //If there's no audio then use the video duration:
                durationMillis = FrameFileReader.readDetails(captureId).durationMs;
            }

            Dimension outputDimension = frameSource.getSize();
            // Example: a 1920x1080 source with max width 1280 gives 1280x720, and a max width of
            // 2560 leaves 1920x1080, since neither side grows. getWidth returns a double, so the
            // ratio is not truncated to zero.
            if (capture.getEncodeOptions().getMaxWidth() > 0) {
                //Limit to the maximum width, keeping the aspect ratio:
                int maxWidth = capture.getEncodeOptions().getMaxWidth();
                outputDimension = new Dimension(
                        (int) Math.min(outputDimension.getWidth(), maxWidth),
                        (int) Math.min(outputDimension.getHeight(), outputDimension.getHeight() * (maxWidth / outputDimension.getWidth()))
                );
            }
            // The overlay works at the full source size, and only the cursor is drawn; only the
            // encoder output uses the reduced size.
            OverlayOwner clickDecorator = new OverlayOwner(frameSource.getSize(), frameSource, clickSource, capture.getEncodeOptions().getFrameRate());
            clickDecorator.setCursorEnabled(true);
            clickDecorator.setClicksEnabled(false);
            clickDecorator.setKeysEnabled(false);
            String extension = "mp4";
            // Video captures always get mp4; audio captures take the last three letters of the
            // output path, so talk.WAV gives wav.
            if (capture.getCaptureType() == CaptureType.audio) {
                extension = capture.getOutputPath().substring(capture.getOutputPath().length() - 3).toLowerCase();
            }
            FFmpegEncoder encoder = new EncoderProcess(this, extension);
            encoder.setFrameRate(capture.getEncodeOptions().getFrameRate());
            encoder.setLogging(true);
            encoder.setOverwrite(true);
            encoder.setFrameWriter(clickDecorator.getEncoder());
            encoder.setFrameSource(clickDecorator);
            encoder.setAudioSource(audioSource);
            encoder.setOutputName(capture.getOutputPath());
            encoder.writeFrame(captureId, durationMillis, outputDimension, new EncodeListener(this, durationMillis, encoder));
            try {
                // If onDone runs before the wait starts, ended is already true and no wait
                // happens.
                synchronized (encoder) {
                    while (!ended) encoder.wait();
                }
            } catch (InterruptedException e) {
                Logger.debug("Interrupted while waiting for encoder so stopping.");
                // On interrupt the encoder is told to finish, and the thread goes on to the
                // cancellation check below.
                encoder.finish();
            }
        } catch (Exception e) {
            Logger.error("Failed while trying to start encoding.",e);
            // A failure while setting up the encode marks EncodingError, and markCaptureError
            // picks the cause.
            capture.setCaptureState(CaptureState.EncodingError);
            owner.markCaptureError(capture);
        }
        synchronized(owner) {
            if(!owner.getCaptures().contains(capture)) {
                //Cancelled while encoding, so remove its files.
                Logger.debug("Failed to find the encoded capture in the list so assuming it was cancelled and removeing files.");
                TempDirectory.clearAll(String.valueOf(capture.getId()));
            }
        }
    }
}
