/*
 * Paints the output item as a copy of the source item's state, but only while no recording option
 * is selected or the selection is "NONE"; otherwise it draws nothing.
 */
package com.lorromex.display;

import java.awt.Graphics;

class BackgroundPainter implements ItemPainter {
	final RecordingControls owner;
	final DisplayItem outputItem;
	final DisplayItem sourceItem;
	
	BackgroundPainter (RecordingControls parent, DisplayItem outputItem, DisplayItem sourceItem) {
		this.owner = parent;
		this.outputItem = outputItem;
		this.sourceItem = sourceItem;
	}
    
	public void paint (DisplayItem source, Graphics graphics) {
		if (owner.recordingOptions.getSelected() == null 
			|| owner.recordingOptions.getSelected().equals ("NONE")
		) {
			// The source's pressed, hovered and selected states are copied and the output's labels
			// cleared before it paints.
			outputItem.setPressed (sourceItem.isPressed());
			outputItem.setHovered (sourceItem.isHovered());
			outputItem.setSelected (sourceItem.isSelected());
			outputItem.setLabels (new String[0]);
            outputItem.paint (graphics);
        }
    }

}
