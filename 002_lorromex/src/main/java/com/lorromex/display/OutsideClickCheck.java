package com.lorromex.display;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Runs the outside-click action when the point lies outside both the
 * control window and the bounds of the main item.
 */
class OutsideClickCheck implements Runnable {
	final Point point;
	final MouseClickAdapter owner;
	
	OutsideClickCheck (MouseClickAdapter mouseclickadapter, Point point) {
		owner = mouseclickadapter;
		this.point = point;
	}
	
    public void run() {
		// The main item's area comes from the capture service location plus the frame's size.
		Rectangle rectangle = new Rectangle (RecordingControls.getControlScreenLocation (owner.panel.owner, owner.panel.item), owner.panel.item.getSize());
		// Without a control window nothing happens. Otherwise the action runs only when the point
		// lies outside both areas.
		if (owner.panel.menu != null) {
	        if (! owner.panel.menu.getBounds().contains (point)
	        	&& ! rectangle.contains (point) 
	        ) {
	            owner.panel.hidePopup();
	        }
		}
	}
	
}
