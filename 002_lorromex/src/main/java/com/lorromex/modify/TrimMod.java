/*
 * Maps times into a trimmed clip. The offset is the negated total length of the trim file's mark
 * positions, and times are clamped into the selection and counted from its start.
 */
package com.lorromex.modify;

import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;

import java.io.File;

public class TrimMod extends ModifierBase
{
    @Override
    public long getOffset( String narrationFileName )
    {
        return -getMarkPositions( narrationFileName ).getTotalLength();
    }

    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return getTrimFile( narrationFileName ).exists();
    }

    @Override
    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs, long offset )
    {
        // Clamps into 0 to length - 1, e.g. start 1000 and length 500: 900 gives 0, 1200 gives 200
        // and 1600 gives 499.
        if( inputTimeMs < selection.getStartMS() )
            return 0L;
        else if( inputTimeMs < selection.getStartMS() + selection.getLenMS() )
            return inputTimeMs - selection.getStartMS();
        else
            return selection.getLenMS()-1;
    }

    protected MarkPositions getMarkPositions( String narrationFileName )
    {
        return MarkPositions.load( getTrimFile( narrationFileName ) );
    }

    /**
     * The trim file is named after the narration file plus "-trim", and its existence makes the
     * mod applicable.
     */
    public static File getTrimFile( String narrationFileName )
    {
        return TempDirectory.positionFile( narrationFileName + "-trim" );
    }
}
