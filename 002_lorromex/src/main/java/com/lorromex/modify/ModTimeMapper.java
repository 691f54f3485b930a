/*
 * Maps a time through one selection and gives a file's offset.
 */
package com.lorromex.modify;

public interface ModTimeMapper
{
    long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs );

    long getOffset( String narrationFileName );
}
