/*
 * Extends RecordingFactory with openFrameConsumer, which also takes a boolean flag.
 */
package com.lorromex;

import java.awt.Dimension;

public interface ScreenSourceFactory extends RecordingFactory {
   FrameConsumer openFrameConsumer(Dimension size, boolean flag);
}
