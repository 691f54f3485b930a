/*
 * Reports the owning CaptureSession's main panel bounds freshly on each call, so the result
 * follows later resizes.
 */
package com.lorromex.capture;

import com.lorromex.LineListener2;

import java.awt.Rectangle;

class DisplayBoundsProvider implements LineListener2 { 
	final CaptureSession owner;

	DisplayBoundsProvider(final CaptureSession session) {
		owner = session;
	}

	public Rectangle getBounds() { 
		return owner.mainPanel.getBounds(); 
	}
}
