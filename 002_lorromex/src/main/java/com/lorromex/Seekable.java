package com.lorromex;

/**
 * Position-based access for a stream that can be repositioned and reset.
 */
public interface Seekable {
    long position();
    void seek(long seek);
    void reset();
}
