/*
 * Wraps another InputStream and counts the bytes actually delivered by read and skip, which
 * getBytesRead reports. End of stream (-1) and zero-length reads add nothing, and close passes
 * straight to the source.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream
{
	InputStream source;

	long bytesRead = 0;

	public CountingInputStream(InputStream source)
	{
		super();
		this.source = source;
	}

	@Override
	public int read() throws IOException
	{
		int value = source.read();
		if (value != -1)
			bytesRead += 1;
		return value;
	}

	@Override
	public int read(byte b[]) throws IOException
	{
		// Routed through the three-argument read so the bytes are counted exactly once.
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte b[], int off, int len) throws IOException
	{
		int l = source.read(b, off, len);
		if (l > 0)
			bytesRead += l;

		return l;
	}

	@Override
	public long skip(long n) throws IOException
	{
		long s = source.skip(n);
		if (s > 0)
			bytesRead += s;

		return s;
	}

	public long getBytesRead()
	{
		return bytesRead;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
