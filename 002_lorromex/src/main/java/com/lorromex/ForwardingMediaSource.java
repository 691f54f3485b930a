package com.lorromex;

import java.awt.Dimension;

/**
 * Forwards every StreamInfo call to source.
 */
public class ForwardingMediaSource implements StreamInfo {
    protected StreamInfo source;

    /**
     * source must be set before any call, or the calls throw NullPointerException.
     */
    public ForwardingMediaSource() {
    }

    public ForwardingMediaSource(StreamInfo source) {
        this.source = source;
    }

    @Override
    public FrameSource2 getScreenSource() {
        return this.source.getScreenSource();
    }

    @Override
    public FrameSource2 getWebCamSource() {
        return this.source.getWebCamSource();
    }

    @Override
    public FrameSource2 getAudioSource() {
        return this.source.getAudioSource();
    }

    @Override
    public FrameSource2 getOverlaySource() {
        return this.source.getOverlaySource();
    }

    @Override
    public int getChannels() {
        return this.source.getChannels();
    }

    @Override
    public boolean hasAudio() {
        return this.source.hasAudio();
    }

    @Override
    public boolean hasWebCam() {
        return this.source.hasWebCam();
    }

    @Override
    public long getDurationMS() {
        return this.source.getDurationMS();
    }

    @Override
    public Dimension getSize() {
        return this.source.getSize();
    }

    @Override
    public long getStartTime() {
        return this.source.getStartTime();
    }
}
