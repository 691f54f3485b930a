/*
 * Reads webcam frames from the capture name with ".wc" appended, opening a new FrameFileReader at
 * ms on each call.
 */
package com.lorromex.modify;

import com.lorromex.FrameFileReader;
import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;

class WebcamSource implements FrameSource2 {
    final CaptureSourceImpl source;

    WebcamSource(CaptureSourceImpl source) {
        this.source = source;
    }

    @Override
    public FrameSource openAt(long ms) {
        return new FrameFileReader(source.fileName + ".wc", ms);
    }
}
