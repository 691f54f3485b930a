/*
 * Implements ClockListener with empty bodies, for places that need a listener but should ignore
 * start, press, release, move and settings events.
 */
package com.lorromex;

import java.awt.Point;

import com.lorromex.MouseListener.Button;

public class NoOpMouseListener implements ClockListener {

	@Override
	public void onStart() {
		// No-op
		
	}

	@Override
	public void onPress(Point p, Button button) {
		// No-op
		
	}

	@Override
	public void onRelease(Point p, Button button) {
		// No-op
		
	}

	@Override
	public void onMove(Point p) {
		// No-op
		
	}

	@Override
	public void onEvent(CompositeSettings provider) {
		// No-op
		
	}

}
