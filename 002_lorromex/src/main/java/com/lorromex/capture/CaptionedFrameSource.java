package com.lorromex.capture;

import com.lorromex.DemoFile;
import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;

/**
 * The screen stream of a CaptionAwareSource. Without captions the frames pass through unchanged.
 * With captions, the frames are drawn by com.lorromex.CaptionedFrameSource above a 78 pixel bar
 * (the size CaptionAwareSource reports), with the text of the marks of the named demo (the
 * sections of its script, as DemoFile.loadMarks gives them).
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
        FrameSource frames = (FrameSource) source.openAt(ms);
        if (owner.applet.m_captionsName == null)
            return frames;
        return new com.lorromex.CaptionedFrameSource(frames, DemoFile.loadMarks(owner.applet.m_captionsName), false, null, -1);
    }
}
