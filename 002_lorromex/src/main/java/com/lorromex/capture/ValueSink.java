package com.lorromex.capture;

import com.lorromex.display.DisplayItem;

/**
 * Receives a named display item.
 */
public interface ValueSink {
	void accept(String name, DisplayItem disp);
}
