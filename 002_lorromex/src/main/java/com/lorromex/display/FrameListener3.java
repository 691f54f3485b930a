/*
 * Keeps the controller's selection panel in step with other panels: resizing another panel
 * deselects it, and releasing another panel while a selection exists and no drag is under way
 * resets the selection and selects the panel again. Neither callback acts during capture, and
 * release also does nothing during play.
 */
package com.lorromex.display;

class FrameListener3 extends WindowEventAdapter {

    final FrameController controller;

    FrameListener3(final FrameController owner) {
        this.controller = owner;
    }

    @Override
	public void onResize(ComponentPanel component, boolean keepPosition) {
        if (this.controller.display.getState() == ScreencastFrameDisplay.State.capture) {
            return;
        }
        if (component != this.controller.selectionPanel) {
            this.controller.selectionPanel.setSelected(false);
        }
    }

    @Override
	public void onRelease(ComponentPanel component, boolean keepPosition) {
        if (this.controller.display.getState() == ScreencastFrameDisplay.State.capture || this.controller.display.getState() == ScreencastFrameDisplay.State.play) {
            return;
        }
        if (component != this.controller.selectionPanel && this.controller.hasSelection() && !this.controller.dragging) {
            this.controller.resetSelection();
            this.controller.selectionPanel.setSelected(true);
        }
    }
}
