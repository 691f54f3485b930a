/*
 * Reports a rectangle at the origin with the given size as the marker bounds; the manager is kept
 * but never read.
 */
package com.lorromex.proxy;

import com.lorromex.MarkerState;

import java.awt.Dimension;
import java.awt.Rectangle;

class ScreenBounds implements MarkerState {
	
	final Dimension size;
	final CaptureManager manager;
	
	ScreenBounds(CaptureManager manager, Dimension size) {
		this.manager = manager;
		this.size = size;
	}

	@Override
	public Rectangle getBounds() {
		return new Rectangle(size);
	}

}
