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
	
	/**
	 * Drag callbacks of the panel; the flag tells whether the drag resizes it.
	 */
	default void dragStarted(ComponentPanel frame, boolean resizing) { onShow(frame, resizing); }

	default void dragMoved(ComponentPanel frame, boolean resizing) { onStateChange(frame, resizing); }

	default void dragEnded(ComponentPanel frame, boolean resizing) { onHide(frame, resizing); }

}
