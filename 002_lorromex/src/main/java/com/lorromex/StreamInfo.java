/*
 * Describes an opened recording: its screen, webcam, audio and overlay sources, channel count,
 * whether it has audio or webcam, and its duration, size and start time.
 */
package com.lorromex;

import java.awt.Dimension;

public interface StreamInfo
{
    FrameSource2 getScreenSource();

    FrameSource2 getWebCamSource();

    FrameSource2 getAudioSource();
    FrameSource2 getOverlaySource();
    
    int getChannels();

    boolean hasAudio();

    boolean hasWebCam();

    long getDurationMS();

    Dimension getSize();

    long getStartTime();
}
