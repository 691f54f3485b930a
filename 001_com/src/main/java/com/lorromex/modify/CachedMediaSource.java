/*
 * Gives a time source for selections backed by audio or frame media. The length is an audio file's
 * frame count when one exists for the id. Otherwise it is the duration from frame info, which is
 * read once per id and cached. adjustTime shifts later times by that length.
 */
package com.lorromex.modify;

import com.lorromex.AudioFileReader;
import com.lorromex.FrameReader;
import com.lorromex.FrameSetInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * For mods that just use the duration of the source for the effect.
 */
public class CachedMediaSource extends BaseMod {

    /**
     * Frame info per id, filled by loadMedia on first request and kept for the object's life.
     */
    private Map mediaCache = new ConcurrentHashMap();

    protected FrameSetInfo loadMedia(String idSource) {
        if (mediaCache.containsKey(idSource))
            return (FrameSetInfo)mediaCache.get(idSource);

        FrameSetInfo set = FrameReader.readFrameInfo(idSource);
        mediaCache.put(idSource, set);

        return set;
    }

    @Override
    public long getLength(String idSource) {
        if (AudioFileReader.fileExists(idSource))
            return AudioFileReader.getFrameCount(idSource);

        return loadMedia(idSource).duration;
    }

    @Override
    public boolean exists(String idSource) {
        return FrameReader.framesExist(idSource);
    }

    @Override
    public long adjustTime(String idSource, ModSelections$Selection duration, long timeMs) {
        long len = getLength(idSource);

        // A time at or before the selection start stays as it is, and later times move by the full
        // length: start 1000, length 300 and time 1200 give 1500.
        if (timeMs <= duration.getStartMS())
            return timeMs;

        return timeMs + len;
    }
}
