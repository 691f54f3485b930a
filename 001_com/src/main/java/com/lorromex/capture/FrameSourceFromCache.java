/*
 * Frame cache that looks up the playback start in the object returned by the tracks'
 * getCaptureSize and casts the result to AudioSource.
 */
package com.lorromex.capture;

import com.lorromex.AudioSource;
import com.lorromex.FrameCache;

class FrameSourceFromCache implements FrameCache {
    final CacheOwner owner;

    FrameSourceFromCache(CacheOwner cacheowner) {
        owner = cacheowner;
    }

    @Override
    public AudioSource getFrame(long playbackStart) {
        return (AudioSource) owner.controller.context.tracks.getCaptureSize().get(playbackStart);
    }
}
