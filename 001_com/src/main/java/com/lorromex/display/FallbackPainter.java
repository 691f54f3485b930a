/*
 * Decorator that acts only when no microphone is selected, meaning the mic name is null or "NONE":
 * it copies the source button's pressed, hovered and selected states to the target button and
 * paints the target instead.
 */
package com.lorromex.display;

import java.awt.Graphics;

class FallbackPainter implements ItemDecorator {
  final ToolbarButton targetView;
  final ToolbarButton sourceView;
  final ControlBar display;

  FallbackPainter(ControlBar display, ToolbarButton targetView, ToolbarButton sourceView) {
    this.display = display;
    this.targetView = targetView;
    this.sourceView = sourceView;
  }

  @Override
  public void decorate(ToolbarButton view, Graphics graphics) {
    if (display.recordingState.getMicName() == null || display.recordingState.getMicName().equals("NONE")) {
      targetView.setPressed(sourceView.isPressed());
      targetView.setHovered(sourceView.isHovered());
      targetView.setSelected(sourceView.isSelected());
      // An empty array clears the target's text before it is painted.
      targetView.updateText(new String[0]);
      targetView.paint(graphics);
    }
  }
}
