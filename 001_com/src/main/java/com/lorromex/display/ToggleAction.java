/*
 * Click handler that flips advancedMode, then rebuilds the controls, resizes the window, renders
 * the image and repaints, in that order.
 */
package com.lorromex.display;

class ToggleAction implements ButtonAction {
  final ControlBar display;

  ToggleAction(ControlBar display) {
    this.display = display;
  }

  @Override
  public void onClick(ToolbarButton view) {
    display.advancedMode = !display.advancedMode;
    display.rebuildControls();
    display.resizeWindow();
    display.renderImage();
    display.window.repaintWindow();
  }
}
