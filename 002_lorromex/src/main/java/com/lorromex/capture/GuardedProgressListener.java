/*
 * Forwards progress and completion to a delegate until the first completion; after that, every
 * later progress or done call is dropped.
 */
package com.lorromex.capture;

import com.lorromex.common.StatusListener;

class GuardedProgressListener implements StatusListener {
    final StatusListener delegate;
    final CaptureSession owner;
    boolean done;
    
    GuardedProgressListener(CaptureSession owner, StatusListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
        done = false;
    }
    
    @Override public void onProgress(long progress) {
        if (!done) {
            delegate.onProgress(progress);
        }
    }
    
    @Override public void onDone(boolean success) {
        if (!done) {
            delegate.onDone(success);
        }
        // Set after forwarding, so any second onDone is swallowed.
        done = true;
    }
}
