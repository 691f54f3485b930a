package com.lorromex;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedFileInputStream extends FilterInputStream {
    /**
     * The internal buffer array where the data is stored.
     */
    protected volatile byte buffer[];

    /**
     * The number of valid bytes in the buffer, or -1 once the underlying
     * stream has reached its end.
     */
    protected int count;

    /**
     * The index of the next byte to be read from the buffer.
     */
    protected int position;

    public BufferedFileInputStream(FileInputStream in, int size) {
        super(in);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        // The buffer starts empty (count and position both 0), so the first read triggers a fill.
        buffer = new byte[size];
    }
    
    /**
     * Fill the buffer with more bytes from the underlying stream.
     */
    private void fill() throws IOException {
        // A fill always restarts at the buffer start; count becomes -1 at end of stream, which the
        // callers' position >= count and avail <= 0 checks treat as empty.
        position = 0;
        count = in.read(buffer, 0, buffer.length);
    }
    
    @Override
    public void reset() {
    	// Only rewinds within the current buffer contents; it does not reposition the file, so it
    	// replays just the bytes of the last fill.
    	position = 0;
    }
    
    public int read() throws IOException {
        if (position >= count) {
            fill();
            if (position >= count)
                return -1;
        }
        return buffer[position++] & 0xff;
    }
    
    private int readBuffered(byte b[], int off, int len) throws IOException {
        int avail = count - position;
        if (avail <= 0) {
            /* 
               If nothing is buffered and the requested length is at least as
               large as the buffer, read directly into the caller's array.
             */
            if (len >= buffer.length) {
                // A large read with an empty buffer bypasses the buffer so the data is not copied
                // twice.
                return in.read(b, off, len);
            }
            fill();
            avail = count - position;
            if (avail <= 0) return -1;
        }
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buffer, position, b, off, cnt);
        position += cnt;
        return cnt;
    }
    
    public int read(byte b[], int off, int len) throws IOException {
        // ORing the values is negative if any of off, len, off+len or the remaining room is
        // negative, which covers int overflow of off+len.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        int n = 0;
        for (;;) {
            int nread = readBuffered(b, off + n, len - n);
            if (nread <= 0)
                return (n == 0) ? nread : n;
            n += nread;
            if (n >= len)
                return n;
            // if not closed but no bytes available, return
            InputStream input = in;
            // Stops once the file would block, so a call may return fewer than len bytes even
            // before end of stream.
            if (input != null && input.available() <= 0)
                return n;
        }
    }
    
    public long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        long avail = count - position;

        if (avail <= 0) {
            // With nothing buffered the skip goes straight to the file; with buffered bytes it
            // skips at most those, so a result smaller than n is normal.
            return in.skip(n);
        }

        long skipped = (avail < n) ? avail : n;
        position += skipped;
        return skipped;
    }

    public int available() throws IOException {
        // At end of stream count is -1 and position 0, so this sum comes out one below
        // in.available().
        return in.available() + (count - position);
    }
    
    public void seek(long pos) throws IOException {
    	// Requires the wrapped stream to be a FileInputStream; the cast fails otherwise.
    	FileInputStream in2 = (FileInputStream) in;
    	in2.getChannel().position(pos);
    	// Refilling right after moving the channel drops stale bytes so the next read starts at
    	// pos.
    	fill();
    }
    
    public long getPosition() throws IOException {
    	long available = count - position;
    	FileInputStream in2 = (FileInputStream) in;
		// The channel is already past the buffered bytes, so subtracting the unread ones gives the
		// logical read position, e.g. channel 8192 with 100 unread gives 8092.
		return in2.getChannel().position() - available;
    }
    
    public long getLength() throws IOException {
    	FileInputStream in2 = (FileInputStream) in;
    	return in2.getChannel().size();
    }
    
    public void close() throws IOException {
    	super.close();
    	buffer = null;
    }

}
