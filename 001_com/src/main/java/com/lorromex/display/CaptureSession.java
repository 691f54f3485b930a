/*
 * Defines what a capture session offers. It can attach and mute an audio line, start, pause, seek,
 * stop and reset recording with progress listeners and completion callbacks, and accept frames
 * through offerFrame, which returns a boolean to its caller. It also covers showing messages or
 * frames, and closing.
 */
package com.lorromex.display;

import com.lorromex.AnnotationModel;
import com.lorromex.CaptureListener;
import com.lorromex.Callback;
import com.lorromex.common.ProgressListener;

import java.awt.image.BufferedImage;

import javax.sound.sampled.TargetDataLine;

public interface CaptureSession
{
    void setMuted(boolean selected);

    void attachAudioLine(TargetDataLine microphoneLine, Callback callback);

    void start();

    void startRecording(long duration, TargetDataLine microphoneLine,
            ProgressListener listener, Callback callback, AnnotationModel model);

    void registerPrompt(String error, CaptureListener listener);

    boolean offerFrame(BufferedImage frame, int rate);

    void setClock(ProgressListener listener);

    void seek(long newPosition, boolean fire, ProgressListener listener);

    void stop();

    void setPaused(boolean paused);

    void reset();

    boolean isRecording();

    void showMessage(String message, ToolbarButton item);

    void showFrame(BufferedImage frame);

    void close();
}
