/*
 * Reacts to screencast state changes on a frame display. It decides whether the resize handles
 * show, closes the popup outside setup, and hides or repositions the drag box. Finally it passes
 * each of the four border frames to access$2000.
 */
package com.lorromex.display;

import java.util.Iterator;

class StateChangeHandler2 implements StateListener<ScreencastFrameDisplay.State>
{
    final FrameDisplay display;
    
    StateChangeHandler2(final FrameDisplay display) {
        this.display = display;
    }
    
    public void stateChanged(final ScreencastFrameDisplay.State state) {
        // Handles show only in setup or pause, while the top frame is visible, and not during
        // annotation.
        boolean visible = (state == ScreencastFrameDisplay.State.setup || state == ScreencastFrameDisplay.State.pause) && this.display.topFrame.isWindowVisible() && this.display.screencastDisplay.getExceptional() != ScreencastFrameDisplay.Exceptional.annotating;
        if (visible && state == ScreencastFrameDisplay.State.pause) {
            try {
                this.display.loadSkin("resizebox", "ne");
            }
            catch (Exception ex) {
                // No resize handle skin while paused: keep the handles hidden
                visible = false;
            }
        }
        final Iterator<DraggableFrame> iterator = this.display.handles.iterator();
        while (iterator.hasNext()) {
            iterator.next().setWindowVisible(visible);
        }
        if (visible) {
            // Handles are laid out only when shown.
            this.display.layoutHandles();
        }
        // Any state other than setup closes the popup, but activePopup keeps its reference.
        if (state != ScreencastFrameDisplay.State.setup && this.display.activePopup != null) {
            this.display.activePopup.setWindowVisible(false);
        }
        // Capture and play hide the drag box.
        if ((state == ScreencastFrameDisplay.State.capture || state == ScreencastFrameDisplay.State.play) && this.display.dragBox != null) {
            this.display.dragBox.setWindowVisible(false);
        }
        if ((state == ScreencastFrameDisplay.State.pause || state == ScreencastFrameDisplay.State.setup) && this.display.dragBox != null && this.display.isActive()) {
            final FrameSkin dragSkin = this.display.loadSkinIfPresent("dragbox", "", false, true);
            if (dragSkin != null) {
                this.display.dragBox.setSkin(dragSkin);
            }
            // A drag box the user has moved keeps its place; otherwise it is repositioned and
            // hidden then shown again so it reappears at the new position.
            if (!this.display.dragBoxMoved) {
                this.display.positionDragBox();
                this.display.dragBox.setWindowVisible(false);
                this.display.dragBox.setWindowVisible(true);
            }
        }
        FrameDisplay.access$2000(this.display, this.display.topFrame, "frame", "top");
        FrameDisplay.access$2000(this.display, this.display.bottomFrame, "frame", "bottom");
        FrameDisplay.access$2000(this.display, this.display.leftFrame, "frame", "left");
        FrameDisplay.access$2000(this.display, this.display.rightFrame, "frame", "right");
    }
}
