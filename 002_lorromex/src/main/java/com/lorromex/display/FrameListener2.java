package com.lorromex.display;

/**
 * Display item visibility callback
 */
public interface FrameListener2 {
	
	/**
	 * mainFrame tells which window raised the event.
	 */
	void onShow(ComponentPanel item, boolean mainFrame);
	
	void onHide(ComponentPanel item, boolean mainFrame);
	
	void onStateChange(ComponentPanel frame, boolean mainFrame);
	
}
