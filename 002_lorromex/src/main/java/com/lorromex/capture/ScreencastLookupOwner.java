/*
 * Looks up a display area id in the session media's screencast area map and casts the hit to
 * FrameSource.
 */
package com.lorromex.capture;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;

class ScreencastLookupOwner implements FrameSource2 {
    final CaptureOwner owner;
    
    ScreencastLookupOwner(CaptureOwner o) {
        owner = o;
    }
    
    @Override public FrameSource openAt(long displayAreaId) {
        return (FrameSource)owner.main.session.media.areas.screencastAreas().get(displayAreaId);
    }
}
