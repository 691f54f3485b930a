/*
 * Shows a frame panel on the session's main panel while it plays, then on finish removes it,
 * refreshes the session, starts the recorder with any internal audio capture and brings the
 * overlay forward.
 */
package com.lorromex.capture;

import com.lorromex.display.ComponentPanel;
import com.lorromex.display.FrameListener;

class PanelFrameListener implements FrameListener {
    final CaptureController owner;
    ComponentPanel pendingFrame;
    
    PanelFrameListener(CaptureController c) {
        owner = c;
    }
    
    @Override
    public void onFrameReady(ComponentPanel panel) {
        owner.session.showingFrame = true;
        // A locked control set or an already disposed panel is not shown, and then onFinish has
        // nothing to remove.
        if (!owner.session.controls.isLocked() && !panel.isDisposed()) {
            pendingFrame = panel;
            owner.session.mainPanel.add(panel);
        }
    }

    @Override
    public void onFinish() {
        if (pendingFrame != null) {
            owner.session.mainPanel.remove(pendingFrame);
        }

        owner.session.refresh();

        // The countdown is over: the recorder starts, with the internal audio if there is one.
        if (owner.session.recorder != null) {
            owner.session.recorder.start();
            if (owner.session.internalAudioCapture != null) {
                owner.session.internalAudioCapture.start();
            }
        }

        if (owner.session.overlay != null) {
            owner.session.overlay.bringToFront();
        }

        // Cleared last, so showingFrame stays true through the refresh and the recorder start.
        owner.session.showingFrame = false;
        owner.playback = null;
    }
}
