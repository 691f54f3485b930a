/*
 * Caches one MediaTimeline duration per file name and maps times across a single removed
 * selection; a file counts as modified when its temporary audio file exists.
 */
package com.lorromex.modify;

import com.lorromex.MediaTimeline;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedDurationMod extends ModifierBase {
    private static Dimension sharedSize;
    private Map durationCache;
    private Map positionCache;

    static {
        sharedSize = null;
    }

    public CachedDurationMod() {
        durationCache = new ConcurrentHashMap();
        positionCache = new ConcurrentHashMap();
    }

    @Override
    public long getDurationDelta(String filename) {
        MediaTimeline.prepare(filename);
        if (!durationCache.containsKey(filename)) {
            long duration = MediaTimeline.getDuration(filename);
            durationCache.put(filename, Long.valueOf(duration));
        }
        return ((Long) durationCache.get(filename)).longValue();
    }

    @Override
    public boolean isModified(String filename) {
        return TempDirectory.audioFile(filename).exists();
    }

    @Override
    public long mapTime(String filename, ModSelections.Selection range, long durationMS,
                        long outputDuration) {
        long startRemoved = range.getStart();
        long durationRemoved = range.getLength();
        long result;
        // Times before the selection pass through, later ones gain outputDuration, inside ones are
        // rebased; e.g. start 1000, length 500: 800 stays 800, 1200 gives 1000 plus mapTime(200),
        // and exactly 1500 counts as inside.
        if (durationMS < startRemoved)
            result = durationMS;
        else if (durationMS > startRemoved + durationRemoved)
            result = durationMS + outputDuration;
        else
            result = startRemoved + MediaTimeline.mapTime(filename, durationMS - startRemoved);
        return result;
    }
}
