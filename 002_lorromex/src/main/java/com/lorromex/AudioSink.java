/*
 * Interface for audio byte consumers; AudioFileWriter stores the first len bytes of each buffer.
 */
package com.lorromex;

public interface AudioSink{
	
	void write(byte[] buffer, int len);
	void close();
	
}
