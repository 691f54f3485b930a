/*
 * Interface for reading audio into a buffer, with its AudioFormat and a close.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;

public interface AudioReader {

	int read(byte[] buffer);

	AudioFormat getFormat();
	
	public void close();

}
