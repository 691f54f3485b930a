/*
 * Wraps another output stream, passes every write straight through to it and adds the number of
 * bytes written to a running total that getCount returns; flush and close are forwarded to the
 * wrapped stream.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    OutputStream out;
    long count;
    
    public CountingOutputStream(OutputStream out) {
        super();
        this.out = out;
    }

    @Override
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
        count += len;
    }

    public void flush() throws IOException { out.flush(); }

    public void close() throws IOException {
        // A failing flush is swallowed so that the wrapped stream is still closed.
        try { flush(); }
        catch (IOException ignored) { }
        out.close();
    }

    public long getCount() { return count; }
}
