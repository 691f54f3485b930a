package com.lorromex.display;

import java.awt.Rectangle;

/**
 * Shows and hides tooltips for the recording controls
 */
class TooltipHandler implements SelectionListener {

	final RecordingControls owner;
	
	TooltipHandler(RecordingControls owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(DisplayItem item, String tip) {
		// protect against bad calls
		if (item == owner.highlightedControl) { 
			// Tips are skipped for the item stored in highlightedControl.
			return;
		}
		
		// suppress tips when capturing
		if (owner.config.getState() == ScreencastFrameDisplay.State.capture) {
			return;
		}
	
		// use the generic tip manager to show the tip
		owner.tooltips.showTip(tip, new Rectangle(RecordingControls.getControlScreenLocation(owner, item), item.getSize()));
	}

	@Override
	public void onDeselect(DisplayItem item, String tip) {
		// Hiding a tip also clears highlightedControl.
		owner.highlightedControl = null;
		owner.tooltips.hideTip();
	}
	
}
