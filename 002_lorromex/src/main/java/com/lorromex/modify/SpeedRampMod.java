/*
 * Stretches or squeezes time inside and after a selection by a per-file change factor read from
 * the media path, defaulting to 1, with factor and offset cached per file name. A factor above 10
 * is taken as the new length. A factor from 1 to 10 divides the length, and any other factor
 * multiplies it by its absolute value. mapTime scales the part of the selection already passed and
 * shifts the time by the difference.
 */
package com.lorromex.modify;

import com.lorromex.common.MediaPath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedRampMod extends ModifierBase
{
    private Map offsetCache = new ConcurrentHashMap();
    private Map changeCache = new ConcurrentHashMap();

    public SpeedRampMod()
    {
    }

    @Override
    public long getOffset( String narrationFileName )
    {
        if( offsetCache.containsKey( narrationFileName ) )
        {
            Long offset = (Long)offsetCache.get( narrationFileName );
            return offset.longValue();
        }
        else
        {
            long selectionLength = getSelectionLength( narrationFileName );
            // The offset is new length minus old, e.g. length 1000 with factor 2 gives 500 - 1000
            // = -500, and factor 2000 gives 2000 - 1000 = 1000.
            long offset = computeOffset( narrationFileName, selectionLength ) - selectionLength;

            offsetCache.put( narrationFileName, offset );
            return offset;
        }
    }

    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return MediaPath.isMediaPath( narrationFileName );
    }

    @Override
    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs, long offset )
    {
        // The offset argument is not read; the shift is recomputed from how far the time has
        // reached into the selection.
        if( inputTimeMs < selection.getStartMS() )
            return inputTimeMs;
        else
        {
            long len = selection.getLenMS();

            // Inside the selection len becomes the time elapsed since its start; past the end it
            // keeps the full length.
            if( inputTimeMs <= selection.getStartMS() + selection.getLenMS() )
                len -= selection.getStartMS() + selection.getLenMS() - inputTimeMs;

            long selectionLen = len;

            double frac = changeRatio( narrationFileName, selection.getLenMS() );
            // E.g. start 1000, length 1000, factor 2: time 1400 has 400 elapsed, scaled to 200, so
            // it maps to 1200, and time 2500 maps to 2000.
            long audioLen = frac > 0.0D ? (long)((double)selectionLen / Math.abs( frac )) : (long)((double)selectionLen * Math.abs( frac ));
            long offset2 = audioLen - len;

            return inputTimeMs + offset2;
        }
    }

    private long computeOffset( String narrationFileName, long selectionLength )
    {
        int change = getChangeFactor( narrationFileName );
        // A factor of zero gives a new length of 0, and negatives act like their absolute value as
        // multipliers.
        return change > 10 ? (long)change : (change > 0 ? selectionLength / Math.abs( change ) : selectionLength * Math.abs( change ));
    }

    private double changeRatio( String narrationFileName, long selectionLength )
    {
        int change = getChangeFactor( narrationFileName );
        // For a factor over 10 the ratio is old length over new, e.g. 1000/2000 = 0.5, which
        // mapTime's division turns back into doubling.
        return change > 10 ? (double)selectionLength * 1.0D / (double)change : (double)change;
    }

    public int getChangeFactor( String narrationFileName )
    {
        if( changeCache.containsKey( narrationFileName ) )
            return ((Integer)changeCache.get( narrationFileName )).intValue();
        else
        {
            MediaPath path = new MediaPath( narrationFileName, true );
            // A missing "change" value defaults to 1, which leaves lengths and times unchanged.
            Integer change = (Integer)path.getValueOr( "change", 1 );

            changeCache.put( narrationFileName, change );
            return change.intValue();
        }
    }

    public long getSelectionLength( String narrationFileName )
    {
        // Relies on the "store.index" file name form that ModifierBase.getSelection splits.
        ModSelections$Selection selection = getSelection( narrationFileName );
        return selection.getLenMS();
    }
}
