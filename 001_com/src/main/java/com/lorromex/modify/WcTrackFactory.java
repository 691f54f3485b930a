/*
 * Opens a FrameReader on the ModSource's path with a .wc suffix, starting at the requested time.
 */
package com.lorromex.modify;

import com.lorromex.FrameReader;
import com.lorromex.FrameReader2;
import com.lorromex.TrackFactory;

class WcTrackFactory implements TrackFactory {
    final ModSource source;

    WcTrackFactory(ModSource source) {
        this.source = source;
    }

    @Override
    public FrameReader2 createReader(long time) {
        return new FrameReader(source.path + ".wc", time);
    }
}
