/*
 * Turns a drag on the position bar into trim changes or a seek. The first call of a drag, when
 * dragging is null, decides whether the start trim, the end trim or the play position is being
 * dragged, and records the starting x and trim. Later calls move that trim or seek, keeping some
 * length untrimmed.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

class TrimDragHandler implements ClickHandler
{
    final ToolbarButton button;
    final int leftInset;
    final int rightInset;
    final boolean trimEnabled;
    final DisplayContainer container;
    
    TrimDragHandler(final DisplayContainer container, final ToolbarButton button, final int leftInset, final int rightInset, final boolean trimEnabled) {
        this.container = container;
        this.button = button;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.trimEnabled = trimEnabled;
    }
    
    public void onValue(final ToolbarButton toolbarButton) {
        final long currentTimeMillis = System.currentTimeMillis();
        // A drag that starts right where a click just happened belongs to a double click
        if (this.container.dragEndMS > 0L && this.container.lastMousePoint.distance(this.button.getLocation()) < 10.0 && currentTimeMillis - this.container.dragEndMS < 500L) {
            Log.debug((Object) ("IGNORING DRAG FROM DOUBLE CLICK (last click time: " + (currentTimeMillis - this.container.dragEndMS) + ")"));
            return;
        }
        final int trackWidth = this.button.getSize().width - this.leftInset - this.rightInset;
        // Example: totalMS 60000, width 620 and insets 10 give a track of 600 and msPerX 100; a
        // lead trim of 5000 gives leadX 50.
        final float msPerX = this.container.totalMS * 1.0f / trackWidth;
        final int leadX = (int)(this.container.leadTrimInt / msPerX);
        final int tailX = (int)(this.container.tailTrimInt / msPerX);
        final int x = this.button.getLocation().x;
        if (this.trimEnabled) {
            if (this.container.dragging == null) {
                this.container.dragPosMS = this.container.positionMS + this.container.leadTrimInt;
                // A press inside the trimmed lead area moves the lead trim to the press point,
                // less half the left inset, clamped at 0; the tail case mirrors this.
                if (x < leadX) {
                    this.container.leadTrimInt = (int)Math.max(0.0f, (x - this.leftInset / 2) * msPerX);
                    this.container.seeking = true;
                }
                else if (x > this.button.getSize().width - tailX) {
                    this.container.tailTrimInt = (int)Math.max(0.0f, (float)(this.button.getSize().width - x - this.rightInset / 2) * msPerX);
                    this.container.seeking = true;
                }
                // The start handle region extends one left inset past the lead trim; the end
                // region extends one right inset before the tail trim.
                if (x < leadX + this.leftInset) {
                    Log.debug((Object) ("Starting start trim drag msPerX=" + msPerX));
                    this.container.dragging = PlayerControls.Dragging.start;
                    this.container.pendingX = x;
                    this.container.pendingY = this.container.leadTrimInt;
                    this.container.trimming = false;
                }
                else if (x >= this.button.getSize().width - tailX - this.rightInset) {
                    Log.debug((Object) ("Starting end trim drag msPerX=" + msPerX));
                    this.container.dragging = PlayerControls.Dragging.end;
                    this.container.pendingX = x;
                    this.container.pendingY = this.container.tailTrimInt;
                    this.container.trimming = false;
                }
                else {
                    this.container.dragging = PlayerControls.Dragging.normal;
                }
            }
        }
        else {
            this.container.dragging = PlayerControls.Dragging.normal;
        }
        long seekMS = -1L;
        // A trim drag that has not moved from its starting x does nothing.
        if (this.container.dragging != PlayerControls.Dragging.normal && x == this.container.pendingX) {
            return;
        }
        if (this.container.dragging == PlayerControls.Dragging.start) {
            // access$2700 is called with 0 only while the lead trim still holds its non-zero
            // starting value.
            if (this.container.pendingY == this.container.leadTrimInt && this.container.pendingY != 0) {
                DisplayContainer.access$2700(this.container, 0);
            }
            // Example: pendingY 5000, pendingX 60 and x 70 give 5000 + 10 × 100 = 6000.
            final int newLead = (int)Math.max(0.0f, this.container.pendingY + (x - this.container.pendingX) * msPerX);
            // The new trim is rejected if it would leave no untrimmed length.
            if (this.container.totalMS - this.container.tailTrimInt - newLead > 0L) {
                this.container.trimming = true;
                this.container.leadTrimInt = newLead;
                seekMS = this.container.leadTrimInt;
            }
        }
        else if (this.container.dragging == PlayerControls.Dragging.end) {
            if (this.container.pendingY == this.container.tailTrimInt && this.container.pendingY != 0) {
                DisplayContainer.access$3000(this.container, 0);
            }
            // Moving left makes the tail trim larger, since pendingX - x is then positive.
            final int newTail = (int)Math.max(0.0f, this.container.pendingY + (this.container.pendingX - x) * msPerX);
            if (this.container.totalMS - newTail - this.container.leadTrimInt > 0L) {
                this.container.trimming = true;
                this.container.tailTrimInt = newTail;
                seekMS = this.container.totalMS - this.container.tailTrimInt;
            }
        }
        else {
            // The x offset from trimLeftX, capped at trimWidth, scales into the untrimmed span and
            // is added to the lead trim. The result is clamped to between the lead trim and
            // totalMS minus the tail trim.
            seekMS = Math.max(Math.min((long)(int)((float)Math.min(x - this.container.trimLeftX, this.container.trimWidth) / this.container.trimWidth * (this.container.totalMS - this.container.leadTrimInt - this.container.tailTrimInt)) + this.container.leadTrimInt, this.container.totalMS - this.container.tailTrimInt), this.container.leadTrimInt);
        }
        if (seekMS >= 0L) {
            // The seek time is passed with x through access$6200, and the result goes to
            // access$2800.
            final long adjusted = DisplayContainer.access$6200(this.container, seekMS, x);
            DisplayContainer.access$2800(this.container, adjusted, true);
        }
    }
}
