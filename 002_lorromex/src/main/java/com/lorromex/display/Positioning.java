package com.lorromex.display;

/**
 * Where a floating window's arrow sits (top, bottom, left, right), and how it is aligned along
 * that edge (those, or center).
 */
public enum Positioning {
	top,
	bottom,
	left,
	right,
	center
}
