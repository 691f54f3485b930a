/*
 * Opens a frame reader for a base name at a starting position.
 */
package com.lorromex;

public interface SourceFactory {

	FrameReader2 openSource(String base, long initialPosition);

}
