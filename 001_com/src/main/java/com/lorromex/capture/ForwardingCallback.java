/*
 * Progress listener that passes both events on to a delegate. Before forwarding a time change, it
 * stores the new playback time on the session, so the session's playbackStart is already updated
 * when the delegate is told.
 */
package com.lorromex.capture;

import com.lorromex.common.ProgressListener;

class ForwardingCallback implements ProgressListener {
    final ProgressListener delegate;
    final CaptureContext owner;

    ForwardingCallback(CaptureContext captureContext, ProgressListener progresslistener) {
        owner = captureContext;
        delegate = progresslistener;
    }

    @Override
    public void onTimeChanged(long playbackStart) {
        owner.session.playbackStart = playbackStart;
        delegate.onTimeChanged(playbackStart);
    }

    @Override
    public void onSaveOrDiscard(boolean showSaveOrDiscard) {
        delegate.onSaveOrDiscard(showSaveOrDiscard);
    }
}
