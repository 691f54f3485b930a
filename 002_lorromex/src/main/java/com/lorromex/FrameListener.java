package com.lorromex;

/**
 * Receives each frame as it is produced.
 */
public interface FrameListener {
	void onFrame(Frame2 frame);
}
