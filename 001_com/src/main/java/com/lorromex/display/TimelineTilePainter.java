/*
 * Decorator that draws a progress bar by drawing the tile's middle image once per pixel column,
 * starting at offsetX. The number of columns is the share of tileWidth that start represents of
 * span.
 */
package com.lorromex.display;

import java.awt.Graphics;

class TimelineTilePainter implements ItemDecorator {
  final boolean playingOnly;
  final int tileWidth;
  final FrameSkin tileImage;
  final int offsetX;
  final ControlBar timeline;

  TimelineTilePainter(ControlBar timeline, boolean playingOnly,
    int tileWidth, FrameSkin tileImage, int offsetX) {
    this.timeline = timeline;
    this.playingOnly = playingOnly;
    this.tileWidth = tileWidth;
    this.tileImage = tileImage;
    this.offsetX = offsetX;
  }

  @Override
  public void decorate(ToolbarButton button, Graphics graphics) {
    long start = timeline.startTime;
    long span = timeline.duration;

    // With playingOnly set and the display not capturing, progress is measured against endTime,
    // and within 200 of the end the bar is drawn full.
    if (playingOnly && timeline.settings.getState() != ScreencastFrameDisplay.State.capture) {
      if (timeline.endTime == 0L) {
        return;
      }
      span = timeline.endTime;
      if (timeline.endTime - timeline.startTime < 200L) {
        start = timeline.endTime;
      }
    }

    // Example: start 30, span 120, tileWidth 80 gives 30 * 80 / 120 = 20 columns; a zero span
    // draws none.
    int filled = span == 0L ? 0 : (int) (start * tileWidth / span);
    int count = Math.min(tileWidth, filled);

    for (int i = 0; i < count; i++) {
      graphics.drawImage(tileImage.getMiddle(), i + offsetX, 0, null);
    }
  }
}
