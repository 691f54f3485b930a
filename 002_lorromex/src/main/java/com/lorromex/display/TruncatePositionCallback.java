/*
 * Turns a slider item's x position into a capture position and seeks the recorder there. The
 * position is first scaled from x over the track width, then replaced by a stored value when x
 * matches an entry in xPositions within a small tolerance. On a match while paused, a tooltip with
 * the formatted time is shown at that x; with no match, the tooltip is hidden.
 */
package com.lorromex.display;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import com.lorromex.common.Logger;

class TruncatePositionCallback implements TruncateListener {
  final DisplayItem item;
  final int leftInset;
  final int rightInset;
  final List xPositions;
  final List positionValues;
  final String template;
  final RecordingControls display;

  TruncatePositionCallback(RecordingControls display, DisplayItem item, int leftInset, int rightInset, List xPositions, List positionValues, String template) {
    this.display = display;
    this.item = item;
    this.leftInset = leftInset;
    this.rightInset = rightInset;
    this.xPositions = xPositions;
    this.positionValues = positionValues;
    this.template = template;
  }
  
  /**
   * The argument is not used; the position always comes from this.item.
   */
  public void onTruncate(DisplayItem item) {
    int availableWidth = this.item.getSize().width - leftInset - rightInset;
    // With rangeEnd 60000, item width 220 and insets of 10, the available width is 200; x 110
    // gives offset 100, so 60000 * 100 / 200 = 30000. The result is capped at rangeEnd.
    long truncatePos = Math.min((display.rangeEnd * (this.item.getLocation().x-leftInset)) / availableWidth, display.rangeEnd);
    
    // Offsets are tried in the order exact, +1, -1, -2, and the first hit wins. The int is boxed
    // to Integer, so xPositions must hold Integers, and positionValues must hold Longs at the same
    // indices.
    int xpos = xPositions.indexOf(this.item.getLocation().x-leftInset);

    if(xpos == -1)
      xpos = xPositions.indexOf(this.item.getLocation().x-leftInset+1);
    if(xpos == -1) 
      xpos = xPositions.indexOf(this.item.getLocation().x-leftInset-1);
    if(xpos == -1)
      xpos = xPositions.indexOf(this.item.getLocation().x-leftInset-2);
    
    if(xpos != -1) {
      truncatePos = (Long)positionValues.get(xpos);
      Logger.info("Taking truncate pos: " + truncatePos);
      Point pt = RecordingControls.controlScreenLocation(display, this.item);
      if(template != null && 
         display.config.getState() == ScreencastFrameDisplay.State.pause) {
        // "POS" in the template is replaced with the formatted time, and the tooltip is anchored
        // to a one-pixel-wide rectangle at the matched x.
        display.tooltips.showTooltip(template.replace("POS", RecordingControls.formatTimeText(display,truncatePos, true)), new Rectangle(pt.x + ((Integer)xPositions.get(xpos)).intValue(), pt.y, 1, this.item.getSize().height));
      }
    } else
      display.tooltips.hide();
      
    // The seek runs whether or not a stored position matched.
    display.recorder.seek(truncatePos, true, display.listener);
  }
  
}
