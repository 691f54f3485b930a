package com.lorromex.capture;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;

/**
 * The screen stream of a CaptionAwareSource. Without captions the frames pass through unchanged.
 * Captions are drawn by com.lorromex.CaptionedFrameSource, which is not in the build yet, so a
 * request for captions fails here rather than giving frames smaller than the size
 * CaptionAwareSource reports (78 pixels taller).
 */
class CaptionedFrameSource implements FrameSource2 {
    final CaptionAwareSource owner;
    final FrameSource2 source;

    CaptionedFrameSource(CaptionAwareSource owner, FrameSource2 source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public FrameSource openAt(long ms) {
        if (owner.applet.m_captionsName != null)
            throw new IllegalStateException("Captions can't be drawn yet: " + owner.applet.m_captionsName);
        return (FrameSource) source.openAt(ms);
    }
}
