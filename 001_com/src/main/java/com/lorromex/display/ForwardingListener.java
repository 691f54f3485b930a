/*
 * Relays recording-state events from a frame display to each listener registered on it. Every
 * method iterates over a copy of recordingListeners, so a listener can register or unregister
 * during a callback without a ConcurrentModificationException. onPaused also closes and forgets
 * the active popup first, so listeners run with no popup open.
 */
package com.lorromex.display;

import java.util.ArrayList;

class ForwardingListener implements RecordingStateListener
{
    final FrameDisplay display;
    
    ForwardingListener(final FrameDisplay display) {
        this.display = display;
    }
    
    public void onRecordingChanged(final DraggableFrame draggableFrame, final boolean skipSelf) {
        for (final RecordingStateListener recordingStateListener : new ArrayList<RecordingStateListener>(this.display.recordingListeners)) {
            recordingStateListener.onRecordingChanged(draggableFrame, skipSelf);
        }
    }
    
    public void onResumed(final DraggableFrame draggableFrame, final boolean skipSelf) {
        for (final RecordingStateListener recordingStateListener : new ArrayList<RecordingStateListener>(this.display.recordingListeners)) {
            recordingStateListener.onResumed(draggableFrame, skipSelf);
        }
    }
    
    public void onPaused(final DraggableFrame draggableFrame, final boolean skipSelf) {
        if (this.display.activePopup != null) {
            this.display.activePopup.setWindowVisible(false);
            this.display.activePopup = null;
        }
        for (final RecordingStateListener recordingStateListener : new ArrayList<RecordingStateListener>(this.display.recordingListeners)) {
            recordingStateListener.onPaused(draggableFrame, skipSelf);
        }
    }
}
