/*
 * Opens the capture's main frame file at the requested millisecond, building a new FrameFileReader
 * on each openAt call.
 */
package com.lorromex.modify;

import com.lorromex.FrameFileReader;
import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;

class PlainFileSource implements FrameSource2 {
    final CaptureSourceImpl source;

    PlainFileSource(CaptureSourceImpl source) {
        this.source = source;
    }

    @Override
    public FrameSource openAt(long ms) {
        return new FrameFileReader(source.fileName, ms);
    }
}
