/*
 * Paints an item with one of three image sets chosen by its state: pressed first, then rollover,
 * otherwise the default, each drawn over the item's full size. Nothing is drawn while the owner's
 * capture frame is active.
 */
package com.lorromex.display;

import java.awt.Graphics;

class SelectionPainter implements ItemPainter {
	final RecordingControls owner;
	final ImageSet primaryPainter;
	final ImageSet secondaryPainter;
	final ImageSet defaultPainter;
	
	SelectionPainter (RecordingControls parent, 
		ImageSet primaryPainter, ImageSet secondaryPainter, ImageSet defaultPainter) 
	{
		this.owner = parent;
		this.primaryPainter = primaryPainter;
		this.secondaryPainter = secondaryPainter;
		this.defaultPainter = defaultPainter;
	}
    
	public void paint (DisplayItem source, Graphics graphics) {
		if (! owner.captureFrame.isActive()) { 
			if (source.isPressed()) { 
				primaryPainter.paintFrame (graphics, 0, 0, source.getSize().width, source.getSize().height); 
			}
			else if (source.isRollover()) { 
				secondaryPainter.paintFrame (graphics, 0, 0, source.getSize().width, source.getSize().height); 
			}
			else { 
				defaultPainter.paintFrame (graphics, 0, 0, source.getSize().width, source.getSize().height); 
			}
		}
    }
}
