package com.lorromex.display;

import java.awt.Graphics;

/**
 * Paints a popup menu background item
 */
class MenuBackgroundPainter implements ItemPainter {

	// ****************************** Fields ****************************** //
	
	final PopupMenu menu;
	final ImageSet image;

	// ****************************** Constructors ****************************** //
	
	/**
	 * Constructor
	 */
	MenuBackgroundPainter(PopupMenu menu, ImageSet image) {
		this.menu = menu;
		this.image = image;
	}

	// ****************************** Operations ****************************** //
	
	
	/**
	 * Paints the background image
	 */
	public void paint(DisplayItem item, Graphics g) {
		// Draws the center image at the origin without scaling it.
		g.drawImage(image.getCenterImage(), 0, 0, null);
	}
	
}
