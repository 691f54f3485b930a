/*
 * Default mapper: applicable everywhere, zero offset and times unchanged. Subclasses override
 * getOffset and the four-argument mapTime, and the three-argument form joins the two.
 */
package com.lorromex.modify;

public class ModifierBase implements ModTimeMapper
{
    /**
     * Expects "store.index", e.g. "clip.2" reads selection 2 of the store named "clip"; a name
     * without a dot throws.
     */
    public ModSelections$Selection getSelection( String fileName )
    {
        String parts[] = fileName.split( "\\." );
        SelectionStore store = SelectionStore.getInstance( parts[0] );
        return (ModSelections$Selection)store.getSelections().get( Integer.valueOf( parts[1] ) );
    }

    public long getOffset( String narrationFileName )
    {
        return 0L;
    }

    public boolean isApplicable( String narrationFileName )
    {
        return true;
    }

    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs )
    {
        return mapTime( narrationFileName, selection, inputTimeMs, getOffset( narrationFileName ) );
    }

    public long mapTime( String narrationFileName, ModSelections$Selection selection, long inputTimeMs, long offset )
    {
        return inputTimeMs;
    }
}
