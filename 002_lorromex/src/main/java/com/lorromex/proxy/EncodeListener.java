/*
 * Reports encoder progress onto the capture and, when encoding ends, records the result and wakes
 * the EncodeTask blocked on the encoder. The final state and the save happen under the
 * CaptureManager lock. Then ended is set and notify called under the encoder's own monitor, the
 * one EncodeTask waits on.
 */
package com.lorromex.proxy;

import com.lorromex.FFmpegEncoder;
import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;
import com.lorromex.proxy.Capture.CaptureState;

class EncodeListener implements StatusListener {

    final EncodeTask task;
    final long durationMillis;
    final FFmpegEncoder encoder;

    EncodeListener(EncodeTask task, long durationMillis, FFmpegEncoder encoder) {
        this.task = task;
        this.durationMillis = durationMillis;
        this.encoder = encoder;
    }

    @Override
    public void onProgress(long millis) {
        // Multiplying before dividing keeps the percentage in integer math: 30,000 of 120,000 ms
        // gives 25, where dividing first would give 0.
        int percent = (int)((millis * 100) / durationMillis);
        task.capture.setEncodeProgress(percent);
    }

    @Override
    public void onDone(boolean success) {
        Logger.debug("Encode done with success: " + success);
        synchronized(task.owner) {
            if(success) {
                task.capture.setCaptureState(CaptureState.Encoded);
                TempDirectory.clearAll(String.valueOf(task.capture.getId()));
            } else {
                task.capture.setCaptureState(CaptureState.EncodingError);
                task.owner.markCaptureError(task.capture);
            }
            task.owner.persistCaptures();
        }
        //Wake up the encode task waiting on the encoder.
        synchronized(encoder) {
            task.ended = true;
            encoder.notify();
        }
    }
}
