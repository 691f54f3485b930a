/*
 * Forwards each audio level reading to the recording controls: to the mic selector when a mic line
 * exists, otherwise to the system audio selector when a system line exists, and to nothing when
 * that selector is null.
 */
package com.lorromex.display;

import com.lorromex.LevelListener;

class ControlsSeekListener implements LevelListener {
    final PlayerControlsRef ref;

    ControlsSeekListener(PlayerControlsRef ref) {
        this.ref = ref;
    }

    public void onLevel(int level) {
        if(this.ref.recordingControls.micLine != null) {
            if(this.ref.recordingControls.micSelector != null) {
                this.ref.recordingControls.micSelector.onLevel(level);
            }
        } else if(this.ref.recordingControls.systemLine != null) {
            if(this.ref.recordingControls.systemAudioSelector != null) {
                this.ref.recordingControls.systemAudioSelector.onLevel(level);
            }
        }

    }
}
