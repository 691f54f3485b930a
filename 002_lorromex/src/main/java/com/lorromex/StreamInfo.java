package com.lorromex;

import java.awt.Dimension;

public interface StreamInfo
{
    FrameSource2 getStreamA();

    FrameSource2 getStreamB();

    FrameSource2 getStreamC();
    FrameSource2 getStreamD();
    
    int getChannels();

    boolean isRecording();

    boolean isPaused();

    long getDurationMS();

    Dimension getSize();

    long getStartTime();

    // The streams under the names ActionApplet reads them by (see ModifiedMedia, CaptureSourceImpl).
    default FrameSource2 getScreenSource() {
        return getStreamA();
    }

    default FrameSource2 getWebCamSource() {
        return getStreamB();
    }

    default FrameSource2 getAudioSource() {
        return getStreamC();
    }

    default FrameSource2 getOverlaySource() {
        return getStreamD();
    }

    default boolean hasWebCam() {
        return isPaused();
    }

    default boolean hasAudio() {
        return isRecording();
    }
}
