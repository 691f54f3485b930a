/*
 * Turns mouse drags on the player's position bar into trim edits or seeks, reading and writing
 * shared state on the player controls. The first event of a trim-bar drag picks a mode from where
 * the press lands: the lead-in edge, the trailing trim edge, or elsewhere for plain seeking. Later
 * events reuse that mode with the stored start point and value. Pixel offsets become milliseconds
 * through the bar width, and each accepted change ends in a clamped seek.
 */
package com.lorromex.display;

import com.lorromex.common.Logger;

class DragMoveHandler implements TruncateListener
{
	final DisplayItem control;
    final int leftMargin;
    final int rightMargin;
    final boolean fromTrimBar;
    final PlayerControls controls;

	DragMoveHandler(PlayerControls controls, DisplayItem button, int leftMargin, int rightMargin, boolean fromTrimBar)
	{
		super();
        this.controls = controls;
		this.control = button;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.fromTrimBar = fromTrimBar;
	}

	public void onTruncate(DisplayItem pressedControl)
	{
		long nowMs = System.currentTimeMillis();
        // An event within 10 px of the last click point and under 500 ms after it counts as part
        // of a double click, so it neither trims nor seeks.
        if((this.controls.lastClickTimeMS > 0) && (this.controls.mousePoint.distance(this.control.getMousePoint()) < 10) && ((nowMs - this.controls.lastClickTimeMS < 500)))
        {
            Logger.log("IGNORING DRAG FROM DOUBLE CLICK (last click time: " + (nowMs - this.controls.lastClickTimeMS) + ")");
            return;
        }
		int barWidth = this.control.getItemSize().width - this.leftMargin - this.rightMargin;
		// Milliseconds per pixel of the bar, e.g. a 620 px item with 10 px margins each side gives
		// 600 px, and 60000 ms over that is 100 ms per px.
		float msPerX = this.controls.durationMS * 1.0F / ((float) barWidth);
		int leadInX = (int) (((float) this.controls.leadInMS) / msPerX);
		int trimLengthX = (int) (this.controls.trimLengthMS/msPerX);
        int pressedControlX = this.control.getMousePoint().x;

		if(this.fromTrimBar)
		{
			// A null mode marks the first event of a drag; later events skip this block and keep
			// the mode chosen here.
			if(this.controls.dragging == null)
			{
                this.controls.dragStartTimeMS = this.controls.currentMS + this.controls.leadInMS;
				// A press inside the lead-in zone first snaps the lead-in to the press point, e.g.
				// lead-in 5000 ms (50 px), x 35, left margin 10 gives (35 - 5) * 100 = 3000 ms; a
				// press in the trailing zone does the same from the right.
				if(pressedControlX < leadInX)
				{
					this.controls.leadInMS = (int) Math.max(0.0F, (pressedControlX - this.leftMargin / 2) * msPerX);
                    this.controls.trimSnapped = true;
				}
				else if(pressedControlX > this.control.getItemSize().width - trimLengthX)
				{
					this.controls.trimLengthMS =(int)Math.max(0.0F, (this.control.getItemSize().width - pressedControlX - this.rightMargin / 2) * msPerX);
                    this.controls.trimSnapped = true;
				}
				// The mode test uses leadInX and trimLengthX from before the snap, so a press up
				// to one margin past an edge still grabs it.
				if(pressedControlX < leadInX + this.leftMargin)
				{
					Logger.log("Starting start trim drag msPerX=" + msPerX);
					this.controls.dragging = PlayerControls$Dragging.start;
					this.controls.dragStartX = pressedControlX;
					this.controls.dragStartValueMS = this.controls.leadInMS;
					this.controls.trimChanged = false;
				}
				else if(pressedControlX>= this.control.getItemSize().width - trimLengthX - this.rightMargin)
                {
                    Logger.log("Starting end trim drag msPerX=" + msPerX);
                    this.controls.dragging = PlayerControls$Dragging.end;
                    this.controls.dragStartX = pressedControlX;
                    this.controls.dragStartValueMS = this.controls.trimLengthMS;
                    this.controls.trimChanged = false;
                }
				else
				{
					this.controls.dragging = PlayerControls$Dragging.normal;
				}
			}
		}
		else
		{
			this.controls.dragging = PlayerControls$Dragging.normal;
		}
		long newTimeMs = -1;
		// Trim drags act only once the pointer has moved from its start x; plain seeks act on
		// every event, the first included.
		if(this.controls.dragging == PlayerControls$Dragging.normal || pressedControlX != this.controls.dragStartX)
		{
            if (this.controls.dragging == PlayerControls$Dragging.start)
            {
                if(this.controls.dragStartValueMS == this.controls.leadInMS && this.controls.dragStartValueMS != 0)
                {
                    PlayerControls.setLeadIn(this.controls,0);
                }
                // Moving right by n px adds n * msPerX to the lead-in, floored at 0; the value is
                // kept only if playable time remains, otherwise newTimeMs stays -1 and no seek
                // follows.
                int newLeadInMs = (int)Math.max(0.0F, (float)this.controls.dragStartValueMS + (float)(pressedControlX - this.controls.dragStartX) * msPerX);
                if(this.controls.durationMS - this.controls.trimLengthMS - newLeadInMs > 0)
                {
                    this.controls.trimChanged = true;
                    this.controls.leadInMS = newLeadInMs;
                    newTimeMs = this.controls.leadInMS;
                }
            } else if (this.controls.dragging == PlayerControls$Dragging.end)
            {
                if(this.controls.dragStartValueMS == this.controls.trimLengthMS && this.controls.dragStartValueMS != 0)
                {
                    PlayerControls.setTrailIn(this.controls,0);
                }

                // The sign is reversed here: dragging the end edge left lengthens the trimmed
                // tail.
                int newTrimLengthMs = (int)Math.max(0.0F, (float)this.controls.dragStartValueMS + (float)(this.controls.dragStartX - pressedControlX) * msPerX);
                if(this.controls.durationMS - newTrimLengthMs - this.controls.leadInMS > 0)
                {
                    this.controls.trimChanged = true;
                    this.controls.trimLengthMS = newTrimLengthMs;
                    newTimeMs = this.controls.durationMS - this.controls.trimLengthMS;
                }
            } else
            {
				// Maps the pointer's offset in the slider onto the untrimmed span, e.g.
				// sliderStartX 10, width 600, x 310, duration 60000, no trims gives 300 / 600 *
				// 60000 = 30000, then clamps to [leadIn, duration - trim].
				newTimeMs = Math.max(Math.min(this.controls.leadInMS + (int) ((float) Math.min(pressedControlX - this
                        .controls.sliderStartX, this
						.controls.sliderWidth) / this.controls.sliderWidth * (this.controls.durationMS - this.controls.leadInMS - this
                        .controls.trimLengthMS)), this.controls.durationMS - this.controls.trimLengthMS),
                        this.controls.leadInMS);
			}
			if(newTimeMs >= 0)
			{
                long safeTimeMS = PlayerControls.getItemPosition(this.controls,newTimeMs, pressedControlX);
				PlayerControls.seekClamped(this.controls,safeTimeMS, true);
			}
		}
	}
}
