/*
 * Gives a time source for selections backed by an audio file. The length comes from AudioTools and
 * is cached per id. Times inside the selection are remapped by AudioTools.mapTime.
 */
package com.lorromex.modify;

import com.lorromex.AudioTools;
import com.lorromex.common.FileUtils;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * For files that just use the duration of the file for the edit.
 */
public class FileDurationSource extends BaseMod {
    private static Dimension cachedSize = null;
    private Map lengthCache = new ConcurrentHashMap();
    private Map pendingCache = new ConcurrentHashMap();

    @Override
    public long getLength(String idSource) {
        // load runs on every call, even when the length is already cached.
        AudioTools.load(idSource);
        if (!lengthCache.containsKey(idSource))
            lengthCache.put(idSource, AudioTools.getLength(idSource));

        return (Long)lengthCache.get(idSource);
    }

    @Override
    public boolean exists(String idSource) {
        return FileUtils.sourceFile(idSource).exists();
    }

    @Override
    public long adjustTime(String idSource, ModSelections$Selection duration, long timeMs) {
        long len = getLength(idSource);

        // With start 1000 and length 2000, 500 stays 500, 4000 becomes 4000 plus the file length,
        // and 1500 becomes mapTime(id, 500) + 1000. Both endpoints count as inside.
        if (timeMs < duration.getStartMS())
            return timeMs;

        if (timeMs > duration.getStartMS() + duration.getLenMS())
            return timeMs + len;

        return AudioTools.mapTime(idSource, timeMs - duration.getStartMS()) + duration.getStartMS();
    }
}
