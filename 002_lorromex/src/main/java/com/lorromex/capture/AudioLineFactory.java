package com.lorromex.capture;

import javax.sound.sampled.TargetDataLine;

/**
 * Factory interface for obtaining a {@link TargetDataLine}.
 * 
 */
public interface AudioLineFactory {

	/**
	 * Creates the {@link TargetDataLine} for the given line number.
	 * 
	 * @return the TargetDataLine
	 */
	public TargetDataLine createLine(long lineNumber);
}
