package com.lorromex.display;

/**
 * The constant order fixes ordinal() and values() for any code that uses them.
 */
public enum ScreencastFrameDisplay$State {
	warning, 
	setup, 
	capture, 
	pause, 
	play
}
