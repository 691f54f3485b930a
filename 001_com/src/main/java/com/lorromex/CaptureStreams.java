/*
 * Gives access to the screen, webcam, cursor and audio frame caches and to the capture's pause,
 * stop, duration and size state.
 */
package com.lorromex;

import java.awt.Dimension;

public interface CaptureStreams {

	FrameCache getScreenStream();

	FrameCache getWebCamStream();

	FrameCache getCursorStream();

	FrameCache getAudioStream();

	boolean isPaused();

	boolean isStopped();

	long getDuration();

	Dimension getSize();

}
