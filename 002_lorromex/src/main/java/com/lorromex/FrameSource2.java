package com.lorromex;

/**
 * Opens a reader on one stream of a capture at a time in milliseconds: a FrameSource for frames,
 * a ByteSource for audio. Implementers write this one method under one of the names below; each
 * name hands on to the next, so a call under any name reaches the one written.
 */
public interface FrameSource2 {
    default Object open(long ms) {
        return openAt(ms);
    }

    default Object openAt(long ms) {
        return sourceAt(ms);
    }

    default Object sourceAt(long ms) {
        return createSource(ms);
    }

    default Object createSource(long ms) {
        return openReader(ms);
    }

    default Object openReader(long ms) {
        return createStream(ms);
    }

    default Object createStream(long ms) {
        return lookup(ms);
    }

    default Object lookup(long ms) {
        return open(ms);
    }
}
