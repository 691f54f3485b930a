/*
 * Passes every read and close straight to the wrapped stream but reports a fixed available() count
 * chosen at construction.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream2 extends InputStream {
    final InputStream stream;

    final int available;


    LimitedInputStream2(InputStream stream, int available) {
        this.stream = stream;
        this.available = available;
    }

    public int read() throws IOException {
        return stream.read();
    }

    public int read(byte[] bytes) throws IOException {
        return stream.read(bytes);
    }

    public int read(byte[] bytes, int i1, int i2) throws IOException {
        return stream.read(bytes, i1, i2);
    }

    public int available() {
        // This value never shrinks as bytes are read and does not reflect what the wrapped stream
        // actually holds.
        return available;
    }

    public void close() throws IOException {
        stream.close();
    }
}
