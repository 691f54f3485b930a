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
    public FrameSource2 getStreamA() {
        return this.source.getStreamA();
    }

    @Override
    public FrameSource2 getStreamB() {
        return this.source.getStreamB();
    }

    @Override
    public FrameSource2 getStreamC() {
        return this.source.getStreamC();
    }

    @Override
    public FrameSource2 getStreamD() {
        return this.source.getStreamD();
    }

    @Override
    public int getChannels() {
        return this.source.getChannels();
    }

    @Override
    public boolean isRecording() {
        return this.source.isRecording();
    }

    @Override
    public boolean isPaused() {
        return this.source.isPaused();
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
