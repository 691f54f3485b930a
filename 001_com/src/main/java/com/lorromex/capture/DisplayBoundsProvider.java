package com.lorromex.capture;

import com.lorromex.MarkerState;

import java.awt.Rectangle;

/**
 * Exposes the frame display's current bounds as marker state.
 */
class DisplayBoundsProvider implements MarkerState { 
	final CaptureSession owner;

	DisplayBoundsProvider(final CaptureSession session) {
		owner = session;
	}

	public Rectangle getBounds() { 
		return owner.frameDisplay.getDisplayBounds(); 
	}
}
