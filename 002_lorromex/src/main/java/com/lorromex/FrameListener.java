/*
 * Interface that receives each TimedFrame through onFrame.
 */
package com.lorromex;

public interface FrameListener {
	void onFrame(TimedFrame frame);
}
