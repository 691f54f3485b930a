/*
 * StatusListener placed between playback and a downstream listener. Progress updates the owner's
 * stored position and clock before being forwarded. Completion notifies the clock and the
 * downstream listener, then flags a pending seek and marks playback stopped.
 */
package com.lorromex.capture;

import com.lorromex.common.StatusListener;

class ForwardingProgressListener implements StatusListener
{
    final StatusListener downstream;
    final PlaybackHandler playback;

    ForwardingProgressListener(PlaybackHandler playback, StatusListener downstream)
    {
        this.playback = playback;
        this.downstream = downstream;
    }

    public void onProgress(long l)
    {
        playback.owner.state.position = l;
        playback.owner.clock.onProgress(l);
        downstream.onProgress(l);
    }

    public void onDone(boolean flag)
    {
        playback.owner.clock.onDone(flag);
        downstream.onDone(flag);
        playback.seekPending = true;
        playback.playing = false;
    }
}
