package com.lorromex.capture;

import com.lorromex.display.ComponentPanel;
import com.lorromex.display.FrameListener;

/**
 * Adds a ready frame panel to the view and removes it again when the frame ends.
 */
class PanelFrameListener implements FrameListener {
    final CaptureController owner;
    ComponentPanel pendingFrame;
    
    PanelFrameListener(CaptureController c) {
        owner = c;
    }
    
    @Override
    public void onFrameReady(ComponentPanel panel) {
        // Set even when the panel is not added, so showingFrame reflects the frame, not the panel.
        owner.view.showingFrame = true;
        // Locked controls or a disposed panel means nothing is added and pendingFrame keeps its
        // old value.
        if (!owner.view.controls.isLocked() && !panel.isDisposed()) {
            pendingFrame = panel;
            owner.view.panelArea.addPanel(panel);
        }
    }

    @Override
    public void onFrameEnded() {
        // Null when no frame was ever added; pendingFrame is not cleared here.
        if (pendingFrame != null) {
            owner.view.panelArea.removePanel(pendingFrame);
        }

        owner.view.mainLayer.refresh();

        // The overlay layer may be absent.
        if (owner.view.overlayLayer != null) {
            owner.view.overlayLayer.refresh();
        }

        owner.view.showingFrame = false;
        owner.playback = null;
    }
}
