/*
 * Factory contract that builds a frame writer for a given size and flag.
 */
package com.lorromex;

import java.awt.Dimension;

public interface FrameSourceFactory extends RecorderBase {
    FrameFileWriter createFrameSource(Dimension dimension, boolean enabled);
}
