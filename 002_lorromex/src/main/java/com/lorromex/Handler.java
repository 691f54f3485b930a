package com.lorromex;

/**
 * Handles one marker frame at a capture position, with the given callback.
 */
public interface Handler {
    void handle(CaptureCallback cb, CapturePosition pos, Marker frame);
}
