package com.lorromex;

/**
 * Takes the captured screen frames; write returns the number of frames that were encoded.
 */
public interface FrameSource3 {
    int write(ImageFrame frame);

    void finish();

    default int writeFrame(ImageFrame frame) {
        return write(frame);
    }
}
