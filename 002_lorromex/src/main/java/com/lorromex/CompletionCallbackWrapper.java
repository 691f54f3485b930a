package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;

class CompletionCallbackWrapper implements StatusListener {
    
    final StatusListener delegate;
    final MediaPlayback owner;
    
    CompletionCallbackWrapper(MediaPlayback owner, StatusListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    public void onProgress(long position) {
        if (this.delegate != null) {
            this.delegate.onProgress(position);
        }
    }

    /**
     * A done signal raised while seeking is swallowed once and clears the seeking flag, so the
     * delegate sees only real completions.
     */
    public void onDone(boolean stopped) {
        // Cleared before the seeking check, so it applies to swallowed signals as well.
        this.owner.closed = false;
        if (this.owner.seeking == true) {
            Logger.info("Told to ignore done so not calling.");
            this.owner.seeking = false;
            return;
        }
        if (this.delegate != null) {
            this.delegate.onDone(stopped);
        }
    }
}
