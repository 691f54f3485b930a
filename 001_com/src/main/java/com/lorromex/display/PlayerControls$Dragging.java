/*
 * Slider drag modes; start and end pin the playhead to the left or right trim edge while trimming.
 */
package com.lorromex.display;

enum PlayerControls$Dragging {
	normal, 
	start, 
	end
}
