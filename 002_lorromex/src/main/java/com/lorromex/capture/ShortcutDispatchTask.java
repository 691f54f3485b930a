/*
 * Runs the action bound to a named shortcut, checking the pause, finish and restart shortcuts in
 * that order and falling back to a map of custom shortcuts; unset shortcuts never match.
 */
package com.lorromex.capture;

import com.lorromex.display.ScreencastFrameDisplay;

class ShortcutDispatchTask implements Runnable {
    final ShortcutOwner owner;
    final String name;
    
    ShortcutDispatchTask(ShortcutOwner o, String name) {
        owner = o;
        this.name = name;
    }
    
    @Override public void run() {
        if (owner.capture.pauseShortcut != null && name.equals(owner.capture.pauseShortcut)) {
            // Pause doubles as start: while capturing it toggles play/pause, otherwise it presses
            // record.
            if (owner.capture.display.getState() == ScreencastFrameDisplay.State.capture) {
                owner.capture.overlay.pressPlayPause();
            } 
            else {
                owner.capture.overlay.pressRecordButton();
            }
        }
        else if (owner.capture.finishShortcut != null && name.equals(owner.capture.finishShortcut)) {
            owner.capture.overlay.releaseSafely();
        }
        else if (owner.capture.restartShortcut != null && name.equals(owner.capture.restartShortcut)) {
            owner.capture.controller.truncateCapture();
        }
        else {
            // Names with no custom entry are ignored.
            Runnable r = (Runnable) owner.capture.customShortcuts.get(name);
            if (r != null) {
                r.run();
            }
        }
    }
}
