/*
 * Applies a new display size to the session. It then resizes the recording display using the
 * timestamp that call returns. It refreshes the shared display only when an annotation overlay and
 * a shared display both exist.
 */
package com.lorromex.capture;

import com.lorromex.display.SizeListener;

import java.awt.Dimension;

class DisplaySizeListener implements SizeListener {
    final CaptureSession owner;

    DisplaySizeListener(CaptureSession capturesession) {
        owner = capturesession;
    }

    @Override
    public void onSizeChanged(Dimension newSize) {
        long timestamp = owner.applyDisplaySize(newSize);
        if (owner.recordingDisplay != null) {
            owner.recordingDisplay.resize(timestamp);
        }
        if (owner.annotationOverlay != null && owner.sharedDisplay != null) {
            owner.sharedDisplay.refresh();
        }
    }
}
