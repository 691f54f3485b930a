package com.lorromex.capture;

import com.lorromex.FrameSource2;
import com.lorromex.FrameSource;

/**
 * Frame cache that reads frames for the session-level source straight out of the context's tracks.
 */
class FrameSourceFromBuffer implements FrameSource2 {
    final FrameSourceFromSession owner;

    FrameSourceFromBuffer(FrameSourceFromSession frameSourceFromSession) {
        owner = frameSourceFromSession;
    }

    @Override
    public FrameSource openAt(long timestamp) {
        // The lookup goes through getWebCamSource(), and its result is cast to FrameSource for each
        // timestamp.
        return (FrameSource) owner.owner.owner.state.source.getWebCamSource().openAt(timestamp);
    }
}
