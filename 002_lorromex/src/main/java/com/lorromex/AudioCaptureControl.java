package com.lorromex;

/**
 * A capture whose hang state can be polled and whose levels go to a listener.
 */
public interface AudioCaptureControl extends PlaybackState
{
	boolean isHung();
	void setListener(LevelListener levelListener );
}
