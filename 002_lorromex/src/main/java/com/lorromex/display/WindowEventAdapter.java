package com.lorromex.display;

/**
 * A panel drag listener with empty methods, for listeners that need only some of them.
 */
abstract class WindowEventAdapter implements FrameListener2 {

	public void onShow(ComponentPanel panel, boolean resizing) {
	}

	public void onHide(ComponentPanel panel, boolean resizing) {
	}

	public void onStateChange(ComponentPanel panel, boolean resizing) {
	}
}
