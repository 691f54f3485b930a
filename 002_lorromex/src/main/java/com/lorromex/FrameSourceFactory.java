package com.lorromex;

import java.awt.Dimension;

public interface FrameSourceFactory extends WriterFactory {
    /**
     * enabled is passed through to the created writer as given.
     */
    FrameWriter createFrameSource(Dimension dimension, boolean enabled);
}
