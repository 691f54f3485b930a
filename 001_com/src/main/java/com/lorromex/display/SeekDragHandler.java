/*
 * Seeks the player to a time proportional to the button's x position within the track between the
 * insets. Example: width 220 and insets 10 give a track of 200; x 110 maps to endTime × 100 / 200,
 * half of endTime. The result is capped at endTime.
 */
package com.lorromex.display;

class SeekDragHandler implements ClickHandler
{
    final ToolbarButton button;
    final int leftInset;
    final int rightInset;
    final ControlBar controlBar;
    
    SeekDragHandler(final ControlBar controlBar, final ToolbarButton button, final int leftInset, final int rightInset) {
        this.controlBar = controlBar;
        this.button = button;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }
    
    public void onValue(final ToolbarButton toolbarButton) {
        final int trackWidth = this.button.getSize().width - this.leftInset - this.rightInset;
        final long min = Math.min(this.controlBar.endTime * (this.button.getLocation().x - this.leftInset) / trackWidth, this.controlBar.endTime);
        this.controlBar.player.seek(min, true, this.controlBar.handler);
    }
}
