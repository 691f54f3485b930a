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
}
