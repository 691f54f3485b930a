package com.lorromex;

import java.awt.Dimension;

/**
 * Duration and frame size of a recording.
 */
public class DurationInfo {
    public long durationMs;
    public Dimension frameSize;

    @Override
    public String toString() {
        return "DurationMS: " + this.durationMs + " FrameSize: "
                + this.frameSize;
    }
}
