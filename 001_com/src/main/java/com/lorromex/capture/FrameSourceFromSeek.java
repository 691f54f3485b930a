/*
 * Frame cache that looks up the playback start in the object returned by the tracks'
 * getAudioFormat and casts the result to FrameReader2.
 */
package com.lorromex.capture;

import com.lorromex.FrameCache;
import com.lorromex.FrameReader2;

class FrameSourceFromSeek implements FrameCache {
    final SeekOwner owner;

    FrameSourceFromSeek(SeekOwner seekowner) {
        owner = seekowner;
    }

    @Override
    public FrameReader2 getFrame(long playbackStart) {
        return (FrameReader2) owner.controller.context.tracks.getAudioFormat().get(playbackStart);
    }
}
