package com.lorromex.display;

import com.lorromex.PlayImageContainer;
import com.lorromex.common.StatusListener;

/**
 * Interface used by media player controller implementations.
 */
 public interface MediaController {
    
	/**
	 * Load given image container and notify listener.
	 */
	void load(PlayImageContainer image, StatusListener listener);
	
	/**
	 * Seek to the given time.
	 */
	void seek(long time);
	
	/**
	 * Returns snap time for given time.
	 */
	long snap(long time);
	
	/**
	 * Returns frame time for given time.
	 */
	long frameAt(long time, boolean snap);
	
	/**
	 * Set the progress offset range.
	 */
	void setRange(long begin, long length);
	
	/**
	 * Trim to the given length.
	 */
	void trim(long length);
	
	/**
	 * Display tooltip content.
	 */
	void showTip(String content, DisplayItem anchor);
	
	/**
	 * Release this controller.
	 */
	void release();
	
}
