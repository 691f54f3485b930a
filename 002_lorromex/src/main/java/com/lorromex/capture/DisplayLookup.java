/*
 * Resolves a display area id to a frame source through the owner chain's overlay source; a result
 * that is not a FrameSource throws ClassCastException.
 */
package com.lorromex.capture;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;

class DisplayLookup implements FrameSource2 {
    final DisplayOwner owner;
    
    DisplayLookup(DisplayOwner o) {
        owner = o;
    }
    
    @Override public FrameSource openAt(long displayAreaId) {
        return (FrameSource)owner.handler.owner.state.source.getOverlaySource().openAt(displayAreaId);
    }
}
