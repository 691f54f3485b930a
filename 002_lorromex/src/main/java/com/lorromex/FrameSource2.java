package com.lorromex;

/**
 * Opens a reader on one stream of a capture at a time in milliseconds: a FrameSource for frames,
 * a ByteSource for audio.
 */
public interface FrameSource2 {
    Object openAt(long ms);
}
