package com.lorromex;

/**
 * Ordinals are stored as one byte in mouse events, so reordering or inserting breaks saved data.
 */
public enum CapturedMouse$ButtonAction {
		noAction, lDown, mDown, rDown
	}
