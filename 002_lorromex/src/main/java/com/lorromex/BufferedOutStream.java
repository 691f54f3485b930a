/*
 * Collects bytes in a fixed array and passes them to the wrapped stream in larger writes, with an
 * extra method that copies directly from a ByteBuffer. The count field marks how many buffered
 * bytes are pending, and flushBuffer writes them out and resets count to zero.
 */
package com.lorromex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BufferedOutStream extends FilterOutputStream {
    protected byte[] buffer;

    protected int count;

    public BufferedOutStream(OutputStream out) {
        this(out, 8192);
    }

    public BufferedOutStream(OutputStream out, int size) {
        super(out);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buffer = new byte[size];
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    public void write(int b) throws IOException {
        if (count >= buffer.length) {
            flushBuffer();
        }
        buffer[count++] = (byte) b;
    }

    public void write(byte b[], int off, int len) throws IOException {
        // A write at least as large as the whole buffer first flushes the pending bytes and then
        // goes straight to the stream, which keeps bytes in order.
        if (len >= buffer.length) {
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        // With an 8192-byte buffer holding 8000 bytes, a 500-byte write does not fit, so the
        // pending bytes are flushed first.
        if (len > buffer.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }
    
    public void writeBuffer(ByteBuffer source) throws IOException
    {
      if(source.remaining() > buffer.length - count)
      {
        flushBuffer();
      }
      
      while(source.hasRemaining())
      {
        if(count >= buffer.length)
        {
          flushBuffer();
        }
        // Each copy is capped at the free space, so a source larger than the buffer takes several
        // flushes.
        int n = Math.min(source.remaining(), buffer.length - count);
        source.get(buffer, count, n);
        count += n;
      }
    }

    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }
}
