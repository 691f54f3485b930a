/*
 * Declares a frame with a position, an image object and with-variants.
 */
package com.lorromex;

public interface TimedFrame {
	long getPosition();
	
	Object getImage();
	
	TimedFrame withCursor(Object image,long position);
	
	TimedFrame withPosition(long position);
}
