/*
 * Shifts every time past a selection's start by the file's duration from AudioFileReader, read
 * once per file name and kept in a per-instance map that replaces the parent's cache. Unlike the
 * parent, it applies only when that audio file exists and never falls back to clip details for the
 * offset.
 */
package com.lorromex.modify;

import com.lorromex.AudioFileReader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedDurationMod2 extends StaticModifierBase
{
    private Map cache = new ConcurrentHashMap();

    @Override
    protected long lookupDuration( String narrationFileName )
    {
        // The first call for a name reads the file and later calls return the stored value.
        if( cache.containsKey( narrationFileName ) )
            return ((Long)cache.get( narrationFileName )).longValue();

        long durationMs = AudioFileReader.getDurationFrames( narrationFileName );
        cache.put( narrationFileName, durationMs );

        return durationMs;
    }

    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return AudioFileReader.exists( narrationFileName );
    }

    @Override
    public long getOffset( String narrationFileName )
    {
        return lookupDuration( narrationFileName );
    }
}
