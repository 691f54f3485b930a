/*
 * Two callbacks: one receives a ready ComponentPanel, one takes no arguments.
 */
package com.lorromex.display;

/**
 * Frame Listener callback
 */
public interface FrameListener {
	
	void onFrameReady(ComponentPanel frame);
	
	void onFinish();
	
}
