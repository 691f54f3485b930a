package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Handles changes in audio recording levels
 */
class AudioLevelTask implements Runnable {
	
	final AudioLevelPainter painter;
	final int newLevel;
	
	// ****************************** Constructors ****************************** //
	
	/**
	 * Constructor
	 */
	AudioLevelTask(AudioLevelPainter painter, int newLevel) {
		this.painter = painter;
		this.newLevel = newLevel;
	}
	
	// ****************************** Operations ****************************** //
	
	/**
	 * Updates display of new signal level
	 */
	public void run() {
		// A null offset means the control window is gone, so nothing is updated.
		Point p = painter.owner.getControlOffset(painter.item);
		
		// control window might have gone away, make sure we still in the right state to continue
		if (p == null) return;
		
		// scale signal from 128 to 100
		int oldLevel = painter.currentLevel;
		// Levels from 0 to 128 map to 0 to 100 with integer division, for example 64 becomes 50.
		painter.currentLevel = (newLevel * 100) / 128;
		
		// ignore duplicate level calls
		if (oldLevel == painter.currentLevel) return;
		
		// redraw the controls
		painter.owner.renderControls();
		
		// repaint the area of the level item
		Dimension d = painter.item.getSize();
		// Only the level item's area is repainted.
		painter.owner.controlWindow.repaintRegion(p.x, p.y, d.width, d.height);
	}
}
