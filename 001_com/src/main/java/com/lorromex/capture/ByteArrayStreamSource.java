/*
 * Serves an in-memory byte array as a stream that can begin at any offset.
 */
package com.lorromex.capture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class ByteArrayStreamSource implements ImageStreamSource {
    final byte[] bytes;
    final UploadWorker owner;

    ByteArrayStreamSource(UploadWorker uploadworker, byte[] bytes) {
        owner = uploadworker;
        this.bytes = bytes;
    }

    /**
     * The stream runs from offset to the end of the array: with 10 bytes and offset 4 it yields
     * the last 6.
     */
    public InputStream openStreamAt(int offset) {
        return new ByteArrayInputStream(bytes, offset, bytes.length - offset);
    }
}
