/*
 * Holds a start and end with a label and colour, black by default.
 */
package com.lorromex.modify;

import java.awt.Color;

public class PlaybackRange {
	long start;
	long end;
	String label;
	Color color = Color.BLACK;
}
