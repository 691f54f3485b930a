/*
 * Adapts an audio reader to InputStream: every read and skip path ends in read(byte[]), which
 * pulls bytes from the reader and lowers the remaining counter used by available.
 */
package com.lorromex;

import java.io.InputStream;

public class SourceInputStream extends InputStream {
	AudioReader source;
	int remaining;
	
	public SourceInputStream(AudioReader source) {
		this.source = source;
		this.remaining = 0;
	}
	@Override
	public int read() {
		byte[] data =  new byte[1];
		if (read(data) == -1) return -1;
		return data[0] & 0xff;
	}
	@Override
	public int read(byte[] b, int off, int len) {
		// Reads into a temporary array of len bytes, then copies only the count read into b at
		// off; at end of data nothing is copied.
		byte[] data = new byte[len];
		int count = read(data);
		if (count == -1) return -1;
		System.arraycopy(data, 0, b, off, count);
		return count;		
	}
	@Override
	public long skip(long n) {
		if (n <= 0L) {
			return 0L;
		}
		// Skips by reading into a discarded array, returning 0 instead of -1 at end of data.
		byte[] data = new byte[(int) n];
		int count = read(data);
		return count == -1 ? 0L : count;
	}
	@Override
	public int read(byte[] b) {
		int count = source.read(b);
		if (count == -1) {
			remaining = 0;
		}
		else {
			// Math.min keeps remaining from going below zero, e.g. remaining 10 with 25 bytes read
			// leaves 0.
			remaining -= Math.min(remaining, count);
		}
		return count;
	}
	
	@Override
    public int available() {		
        return remaining;
    }
	@Override
	public void close() {
		source.close();
	}
}
