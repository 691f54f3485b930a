/*
 * Runs one supplied task whenever the listened component is resized or moved, ignoring the event
 * details.
 */
package com.lorromex.display;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Runs a task whenever the component is resized or moved.
 */
 class ComponentResizeAdapter extends ComponentAdapter {
	
	final FloatingWindow window;
	final Runnable runnable;
	
	/**
	 * Constructor
	 */
	ComponentResizeAdapter(FloatingWindow window, Runnable runnable) {
		this.window = window;
		this.runnable = runnable;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		runnable.run();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
		// A move runs the same task as a resize, so the task must handle both.
		runnable.run();
	}
	
}
