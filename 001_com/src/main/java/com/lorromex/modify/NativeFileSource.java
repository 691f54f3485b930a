package com.lorromex.modify;

import com.lorromex.AudioFileReader;

/*
 * For mods that just use the duration of the source for the effect.
 */
public class NativeFileSource extends CachedMediaSource {

    @Override
    public boolean exists(String idSource) {
        return AudioFileReader.fileExists(idSource);
    }

    /**
     * Length is the audio frame count.
     */
    @Override
    public long getLength(String idSource) {
        return AudioFileReader.getFrameCount(idSource);
    }

}
