/*
 * Inserts a fixed length at each selection: times after the selection start are pushed later by
 * the file's duration. The duration comes from AudioFileReader when an audio file exists,
 * otherwise from FrameFileReader's clip details. Both are cached per file name in per-instance
 * maps, and the mod applies only when FrameFileReader finds the file.
 */
package com.lorromex.modify;

import com.lorromex.AudioFileReader;
import com.lorromex.DurationInfo;
import com.lorromex.FrameFileReader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StaticModifierBase extends ModifierBase
{
    private Map clipInfoCache = new ConcurrentHashMap();
    private Map durationCache = new ConcurrentHashMap();

    /**
     * Subclasses may override this, and getOffset calls through it.
     */
    protected long lookupDuration( String fileName )
    {
        if( durationCache.containsKey( fileName ))
            return ((Long)durationCache.get( fileName )).longValue();

        long durationMs = AudioFileReader.getDurationFrames( fileName );
        durationCache.put( fileName, durationMs );

        return durationMs;
    }

    protected DurationInfo lookupClipInfo( String narrationFileName )
    {
        if( clipInfoCache.containsKey( narrationFileName ))
            return (DurationInfo)clipInfoCache.get( narrationFileName );

        DurationInfo info = FrameFileReader.readDetails( narrationFileName );
        clipInfoCache.put( narrationFileName, info );
        return info;
    }

    @Override
    public long getOffset( String narrationFileName )
    {
        return AudioFileReader.exists( narrationFileName ) ?
                lookupDuration( narrationFileName ) :
                lookupClipInfo( narrationFileName ).durationMs;
    }

    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return FrameFileReader.exists( narrationFileName );
    }

    @Override
    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs, long offset )
    {
        // A time exactly at the start stays put, e.g. start 1000 and offset 300 keep 1000 and move
        // 1001 to 1301.
        if( inputTimeMs <= selection.getStartMS() )
            return inputTimeMs;
        else
            return inputTimeMs + offset;
    }
}
