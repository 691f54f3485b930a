/*
 * Wraps another stream and counts the bytes passed through each write, readable with getCount.
 * flush and close go on to the wrapped stream.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    OutputStream out;
    long count;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
        count += b.length;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // Adds len rather than the array length, so only the slice actually written is counted.
        count += len;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        // A failing flush is swallowed so that the wrapped stream still gets closed.
        try {
            flush();
        } catch (IOException ignored) {
        }
        out.close();
    }

    public long getCount() {
        return count;
    }
}
