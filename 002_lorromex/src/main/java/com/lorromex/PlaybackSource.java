/*
 * Source of playback frames that hands out a FrameEntry buffer, reports its frame size, and can be
 * closed.
 */
package com.lorromex;

import java.awt.Dimension;

public interface PlaybackSource {
    public FrameEntry getBuffer();

    public Dimension getSize();

    public void close();
}
