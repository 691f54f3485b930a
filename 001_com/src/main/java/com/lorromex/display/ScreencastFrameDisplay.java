package com.lorromex.display;

public class ScreencastFrameDisplay {
/**
 * The constant order fixes ordinal() and values() for any code that uses them.
 */
public enum State {
	warning, 
	setup, 
	capture, 
	pause, 
	play
}

/**
 * The constant order fixes ordinal() and values() for any code that uses them.
 */
public enum Exceptional {
	maxed, 
	error, 
	playing, 
	diskfull, 
	audiohang, 
	annotating
}
}
