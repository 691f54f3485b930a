/*
 * Hides a frame display's resize handles when recording changes and shows them again on resume.
 * When skipSelf is true, the frame that raised the event is left as it is.
 */
package com.lorromex.display;

import java.util.List;

class ListVisibilityHandler extends FrameAdapter
{
    final FrameDisplay display;
    
    ListVisibilityHandler(final FrameDisplay display) {
        this.display = display;
    }
    
    @Override
    public void onRecordingChanged(final DraggableFrame draggableFrame, final boolean skipSelf) {
        for (final DraggableFrame draggableFrame2 : (List<DraggableFrame>) this.display.handles) {
            if (!skipSelf || draggableFrame2 != draggableFrame) {
                draggableFrame2.setWindowVisible(false);
            }
        }
    }
    
    @Override
    public void onResumed(final DraggableFrame draggableFrame, final boolean skipSelf) {
        if (!this.display.isActive()) {
            return;
        }
        // Handles are laid out before they are shown, so they reappear at current positions; an
        // inactive display keeps them hidden.
        this.display.layoutHandles();
        for (final DraggableFrame draggableFrame2 : (List<DraggableFrame>) this.display.handles) {
            if (!skipSelf || draggableFrame2 != draggableFrame) {
                draggableFrame2.setWindowVisible(true);
            }
        }
    }
}
