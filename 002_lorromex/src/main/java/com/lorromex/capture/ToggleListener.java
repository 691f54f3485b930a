package com.lorromex.capture;

/**
 * Receives an on or off state.
 */
public interface ToggleListener {

	public void setActive(boolean select);

}
