/*
 * Listens for recording-state changes and hides its capture overlay when recording changes,
 * provided the overlay has a window; pause and resume are ignored.
 */
package com.lorromex.display;

class RefreshOnPressListener implements RecordingStateListener
{
    final CaptureOverlay overlay;
    
    RefreshOnPressListener(final CaptureOverlay overlay) {
        this.overlay = overlay;
    }
    
    public void onRecordingChanged(final DraggableFrame draggableFrame, final boolean skipSelf) {
        if (this.overlay.window != null) {
            this.overlay.hide();
        }
    }
    
    public void onPaused(final DraggableFrame draggableFrame, final boolean skipSelf) {
    }
    
    public void onResumed(final DraggableFrame draggableFrame, final boolean skipSelf) {
    }
}
