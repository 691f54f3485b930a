/*
 * Maps times for transition selections. Each file's comma-separated "args" media value is parsed
 * once into a TransitionSpec and cached in a map shared by all instances. The offset is the spec's
 * end time. It is added to times at or after the selection start, except the time one past the
 * start, which is kept for SelectionStore to handle.
 */
package com.lorromex.modify;

import com.lorromex.common.MediaPath;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModSelectedTransition extends ModifierBase
{
    private static Map transitionCache = new ConcurrentHashMap();

    public ModSelectedTransition()
    {
    }

    /**
     * Expects start, end and type, with an optional color as a fourth field, e.g.
     * "100,600,fade,#FF0000" gives start 100, end 600, type fade and red; fewer than three fields
     * or non-numeric times throw.
     */
    public static TransitionSpec parseArgs( String args )
    {
        TransitionSpec spec = new TransitionSpec();
        // Null or empty args are rejected before splitting.
        if( args == null || args.length() == 0 )
            throw new IllegalArgumentException( "Transition with arg that doesn't look valid: " + args );

        String parts[] = args.split( "," );

        spec.startMs = Long.valueOf( parts[0] ).longValue();
        spec.endMs = Long.valueOf( parts[1] ).longValue();
        spec.type = parts[2];

        if( parts.length > 3 )
            spec.color = Color.decode( parts[3] );

        return spec;
    }

    @Override
    public long getOffset( String narrationFileName )
    {
        return lookupArgs( narrationFileName ).endMs;
    }

    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return MediaPath.isMediaPath( narrationFileName );
    }

    @Override
    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs, long offset )
    {
        // With start 1000 and offset 600: 999 stays 999, 1000 becomes 1600, 1001 stays 1001 so
        // SelectionStore.computeTimeRange can add the offset itself, and 1002 becomes 1602.
        if( inputTimeMs == selection.getStartMS()+1 )
            return inputTimeMs;
        else if( inputTimeMs < selection.getStartMS() )
            return inputTimeMs;
        else
            return inputTimeMs + offset;
    }

    /**
     * On first use the args are read from the file's media path, and any parse failure propagates
     * without caching.
     */
    private static TransitionSpec lookupArgs( String narrationFileName )
    {
        if( transitionCache.containsKey( narrationFileName ) )
            return (TransitionSpec)transitionCache.get( narrationFileName );
        else
        {
            MediaPath media = new MediaPath( narrationFileName );
            TransitionSpec spec = parseArgs( (String)media.getValue( "args" ) );

            transitionCache.put( narrationFileName, spec );
            return spec;
        }
    }
}
