/*
 * Delays each time at or after a selection's start by a per-file delay taken from the media path's
 * state, cached per file name. A file that is not applicable is cached with a delay of zero, which
 * leaves every time unchanged.
 */
package com.lorromex.modify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DelayMod extends CachedFileMod
{
    private Map delayCache = new ConcurrentHashMap();

    @Override
    public long getOffset( String narrationFileName )
    {
        if( !delayCache.containsKey( narrationFileName ) )
            delayCache.put( narrationFileName, !isApplicable( narrationFileName ) ?
                 0L :
                 ((Long)getMediaPath( narrationFileName ).getStateValue( ModSelectedOverlayImg$StateValue.delay, 0L )).longValue() );

        return ((Long)delayCache.get( narrationFileName )).longValue();
    }

    @Override
    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs, long offset )
    {
        // Zero returns early; otherwise, e.g. with start 1000 and delay 500, time 900 stays 900
        // and 1200 becomes 1700.
        if( offset == 0L )
            return inputTimeMs;
        else if( inputTimeMs < selection.getStartMS() )
            return inputTimeMs;
        else
            return inputTimeMs + offset;
    }
}
