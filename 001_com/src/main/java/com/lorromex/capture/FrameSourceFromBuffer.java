package com.lorromex.capture;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;

/**
 * Frame cache that reads frames for the session-level source straight out of the context's tracks.
 */
class FrameSourceFromBuffer implements FrameCache {
    final FrameSourceFromSession owner;

    FrameSourceFromBuffer(FrameSourceFromSession frameSourceFromSession) {
        owner = frameSourceFromSession;
    }

    @Override
    public FrameReader2 getFrame(long timestamp) {
        // The lookup goes through getDuration(), and its result is cast to FrameReader2 for each
        // timestamp.
        return (FrameReader2) owner.owner.context.tracks.getDuration().get(timestamp);
    }
}
