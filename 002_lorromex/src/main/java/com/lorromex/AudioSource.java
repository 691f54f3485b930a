/*
 * Interface that returns an untyped object for a playback time in milliseconds.
 */
package com.lorromex;

public interface AudioSource
{
	Object read(long playbackMs);
}
