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
	void onReady(PlayImageContainer image, StatusListener listener);
	
	/**
	 * Seek to the given time.
	 */
	void onSeek(long time);
	
	/**
	 * Returns snap time for given time.
	 */
	long getPlaybackPosition(long time);
	
	/**
	 * Returns frame time for given time.
	 */
	long seekTo(long time, boolean preview);
	
	/**
	 * Set the progress offset range.
	 */
	void addCut(long begin, long length);
	
	/**
	 * Trim to the given length.
	 */
	void removeCut(long begin);
	
	/**
	 * Display tooltip content.
	 */
	void onStateChanged(String content, DisplayItem anchor);
	
	/**
	 * Release this controller.
	 */
	void pause();
	
	// The player controls call these names.

	default void attach(PlayImageContainer image, StatusListener listener) { onReady(image, listener); }

	default long seek(long time, boolean preview) { return seekTo(time, preview); }

	default void seekTo(long time) { onSeek(time); }

	default void addMark(long begin, int length) { addCut(begin, length); }

	default void removeMark(long begin) { removeCut(begin); }

	default void activate() { pause(); }

	default void showItem(String key, DisplayItem item) { onStateChanged(key, item); }

	default void publish(String key, DisplayItem item) { onStateChanged(key, item); }

}
