package com.lorromex.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamIO
{

	/**
	 * Writes out four bytes to <code>out</code> representing the value of <code>value</code>.
	 * The first byte written out is the most significant.
	 * @param out
	 * @param value
	 * @throws IOException
	 */
	public static void writeInt(OutputStream out, int value) throws IOException
	{
		byte[] temp = new byte[4];
	    // Big-endian: 0x01020304 is written as 01 02 03 04.
	    temp[0] = (byte)(value >>> 24 & 0xFF);
	    temp[1] = (byte)(value >>> 16 & 0xFF);
	    temp[2] = (byte)(value >>>  8 & 0xFF);
	    temp[3] = (byte)(value >>>  0 & 0xFF);

	    out.write(temp);
	}

	/**
	 * Writes one byte at a time, for streams where four single writes are wanted.
	 */
	public static void writeIntUnbuffered(OutputStream out, int value) throws IOException
	{
		out.write((byte)(value >>> 24 & 0xFF));
		out.write((byte)(value >>> 16 & 0xFF));
		out.write((byte)(value >>>  8 & 0xFF));
		out.write((byte)(value >>>  0 & 0xFF));		
	}
	
	/**
	 * Reads in four bytes representing an int and returns the value of those bytes as an int.
	 * The first byte read in is the most significant.
	 * @param in
	 * @return the int value represented by the four bytes just read.
	 * @throws IOException
	 */
	public static int readInt(InputStream in) throws IOException
	{
		byte[] buf = new byte[4];
		StreamIO.readFully(in, buf);
		int ch1 = buf[0];
		int ch2 = buf[1];
		int ch3 = buf[2];
		int ch4 = buf[3];

		// Masking undoes sign extension of the byte values, so byte 0xFF becomes 255, not -1.
		return 0 |
		       ((ch1 << 24) & 0xFF000000) |
		       ((ch2 << 16) & 0x00FF0000) |
		       ((ch3 <<  8) & 0x0000FF00) |
		        (ch4        & 0x000000FF);
	}
	

	/**
	 * Does not check for end of stream; a -1 from read becomes 0xFF bits in the result instead of
	 * an error.
	 */
	public static int readIntUnbuffered(InputStream in) throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();

		return 0 |
		       ((ch1 << 24) & 0xFF000000) |
		       ((ch2 << 16) & 0x00FF0000) |
		       ((ch3 <<  8) & 0x0000FF00) |
		        (ch4        & 0x000000FF);
	}

	public static void readFully(java.io.InputStream in, byte[] buf) throws IOException
	{
		int pos=0;
		// Loops because a single read may return fewer bytes than requested.
		while (pos != buf.length)
		{
			int lenRead = in.read(buf, pos, buf.length - pos);
			if (lenRead == -1)
				throw new EOFException("Failed to read all bytes: " + pos + "<" + buf.length);

			pos += lenRead;
		}
	}

	public static int readUnsignedByte(java.io.InputStream in) throws IOException
	{
		int value = in.read();
		if (value == -1)
			throw new EOFException("Failed to read byte so must be end of file.");

		return value;
	}

	/**
	 * The InputStream.skip(long) method may not always actually skip everything.  This
	 * is a convenience method to guarantee that skip will skip exactly as many bytes as
	 * specified (or throw an exception).
	 * @param in
	 * @param count
	 * @throws IOException
	 */
	public static void skipFully(java.io.InputStream in, long count) throws IOException
	{
		while (count > 0)
		{
			long lenSkipped = in.skip(count);
			// A zero skip is treated as end of file, so a stream that skips nothing without being
			// at the end also fails here.
			if (lenSkipped <= 0)
				throw new EOFException("Failed to skip bytes so must be end of file: (lenSkipped: " + lenSkipped + ")");

			count -= lenSkipped;
		}
	}
}
