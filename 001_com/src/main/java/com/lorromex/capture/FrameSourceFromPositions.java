/*
 * Builds a new ShapeSource for each requested time. It wraps a frame reader for the session and
 * that time together with the mark positions, and stores the result as the session's shape source
 * before returning it.
 */
package com.lorromex.capture;

import com.lorromex.FrameReader;
import com.lorromex.FrameReader2;
import com.lorromex.ShapeSource;
import com.lorromex.FrameCache;
import com.lorromex.common.MarkPositions;

class FrameSourceFromPositions implements FrameCache {
    final MarkPositions positions;
    final CaptureContext owner;

    FrameSourceFromPositions(CaptureContext capturecontext, MarkPositions markpositions) {
        owner = capturecontext;
        positions = markpositions;
    }

    @Override
    public FrameReader2 getFrame(long playbackStart) {
        // Each call replaces the session's previous shapeSource.
        return owner.session.shapeSource = new ShapeSource(new FrameReader(owner.session.sessionId, playbackStart),
                positions, playbackStart);
    }
}
