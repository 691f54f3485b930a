package com.lorromex.display;

/**
 * Handles the release of a slider drag on the player controls
 */
class SliderDragHandler implements ActionCallback {
	
	final DisplayItem item;
	final PlayerControls controls;
	
	/**
	 * Constructor
	 */
	SliderDragHandler(PlayerControls controls, DisplayItem item) {
		this.controls = controls;
		this.item = item;
	}
	
	@Override
	public void handle(DisplayItem item) {
		controls.lastClickTimeMS = System.currentTimeMillis();
		controls.mousePoint = this.item.getLocation();
		
		// record if this trim mark has been moved or not
		int itemX = this.item.getLocation().x;
		// A drag that ends where it started counts as a click.
		boolean unmoved = itemX - controls.dragStartX == 0;
		
		// calculate trim offset as usual, since movie persists state
		long seekToMS = Math.abs(controls.currentMS - controls.requestedMS) > 100L
				? controls.currentMS : controls.requestedMS;
		
		if (controls.dragging == PlayerControls$Dragging.start) {
			// if the slider hasn't been adjusted since last time, this
			// is considered a button click and will adjust the start time
			if (!unmoved || controls.dragHandled) {
				// A click sets the lead-in to the seek position, unless that would leave an
				// untrimmed length of zero.
				PlayerControls.setLeadIn(controls, controls.leadInMS);
			} else {
				int newlead = (int)seekToMS + controls.leadInMS;
				if (controls.durationMS - controls.trimLengthMS - newlead != 0) {
					controls.leadInMS = newlead;
					PlayerControls.setLeadIn(controls, controls.leadInMS);
				}
			}
			
			// update current progress
			PlayerControls.seekClamped(controls, Math.max(controls.leadInMS, controls.seekMS), false);
		} else if (controls.dragging == PlayerControls$Dragging.end) {
			if (!unmoved || controls.dragHandled) {
				// keep the marker in its spot
				PlayerControls.setTrailIn(controls, controls.trimLengthMS);
			} else {
				// The new trim is the time left after the seek point, reduced by one millisecond.
				int newends = new Long(controls.durationMS - (seekToMS + controls.leadInMS)).intValue();
				// offset the end by one
				newends --;
				
				// trim the movie
				if ((controls.durationMS - newends) - controls.leadInMS != 0) {
					controls.trimLengthMS = newends;
					PlayerControls.setTrailIn(controls, controls.trimLengthMS);
				}
			}
			
			// update current progress
			PlayerControls.seekClamped(controls, Math.min(controls.durationMS - controls.trimLengthMS, controls.seekMS), false);
		} else if (controls.dragging == PlayerControls$Dragging.normal) {
			// update current progress using relative position on the slider
			long currentMS = new Long((int)(((float)(itemX - controls.sliderStartX) / controls.sliderWidth) * 
					(controls.durationMS - controls.leadInMS - controls.trimLengthMS))).longValue() + controls.leadInMS;
			currentMS = Math.min(currentMS, controls.durationMS - controls.trimLengthMS);
			currentMS = Math.max(currentMS, controls.leadInMS);
			
			// adjust to the item position
			currentMS = PlayerControls.getItemPosition(controls, currentMS, itemX);
			
			// seek but suppress sync
			PlayerControls.seekClamped(controls, currentMS, false);
		}
		
		// release 
		controls.dragging = null;
		
		// All drag state is reset, so the next drag starts fresh.
		controls.dragStartX = 0;
		controls.dragOffset = 0;
		controls.markerDragged = false;
		controls.dragHandled = false;
	}
	
}
