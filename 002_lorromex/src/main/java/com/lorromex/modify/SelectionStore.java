/*
 * Keeps one store per file name, holding its selections and optional zoom data, and maps time
 * ranges through them. A new store reads its list from a temporary ".sel.tmp" file if present.
 * Otherwise it starts empty, adding demo sections from demo marks when a demo exists.
 * computeTimeRange walks the selections in order, feeding each mapper's result into the next, and
 * builds each type's mapper once per store.
 */
package com.lorromex.modify;

import com.lorromex.DemoFile;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelectionStore
{
    /**
     * Static form of the key, e.g. ("clip", 2) gives "clip.2", the format
     * ModifierBase.getSelection splits.
     */
    public static String selectionKey( String narrationFileName, int index )
    {
        return narrationFileName + "." + index;
    }

    /**
     * One store per file name, made on first request and kept after that.
     */
    private static final Map instances = new ConcurrentHashMap();
    /**
     * Per-store cache of mappers by selection type, filled by mapperFor.
     */
    Map mapperByType = new HashMap();
    /**
     * Static, so one filter serves every store built after it is set.
     */
    private static SelectionFilter filter;
    private String name;
    private List selections;
    /**
     * Null when no filter ran or the filter returned the same list, so getSelections falls back to
     * the raw list.
     */
    private List filteredSelections;
    private ZoomInfo zoomInfo;
    private File selectionFile;

    public static SelectionStore getInstance( String fileName )
    {
        if( !instances.containsKey( fileName ) )
            instances.put( fileName, new SelectionStore( fileName ) );

        return (SelectionStore)instances.get( fileName );
    }

    protected SelectionStore( String name )
    {
        this.name = name;
        // The selection file's name is derived from the store name with a ".sel.tmp" suffix.
        selectionFile = TempDirectory.fileInDir( name, ".sel.tmp" );

        if( !selectionFile.exists() )
        {
            selections = new ArrayList();
            zoomInfo = null;

            // Each demo mark becomes a zero-length demosection selection at the mark's start.
            if( DemoFile.hasDemo( name ) )
            {
                for( Iterator it = DemoFile.loadMarks( name ).getMarks().iterator(); it.hasNext(); )
                {
                    MarkPositions.Mark mark = (MarkPositions.Mark)it.next();
                    selections.add( new ModSelections$Selection( mark.startMS, 0L, ModSelections$Type.demosection ) );
                }
            }
            // Returns early, so the filter below runs only for stores loaded from a file.
            return;
        }
        else
        {
            try
            {
                FileInputStream in = new FileInputStream( selectionFile );
                ObjectInputStream obIn = new ObjectInputStream( in );

                try
                {
                    selections = (List)obIn.readObject();
                    // Zoom data is read only if bytes remain in the underlying file stream after
                    // the list.
                    if( in.available() > 0 )
                        zoomInfo = (ZoomInfo)obIn.readObject();
                }
                finally
                {
                    obIn.close();
                }
            }
            catch( Exception ex )
            {
                // Any read or cast failure is rethrown unchecked with the file path, so
                // getInstance throws and stores nothing for that name.
                throw new RuntimeException( "Failed to load selections from: " + selectionFile, ex );
            }
        }

        if( filter != null )
        {
            filteredSelections = filter.filterSelections( name, selections );
            // Identity check: a filter that returns its input list counts as no filtering.
            if( filteredSelections == selections )
                filteredSelections = null;
        }
    }

    public List getSelections()
    {
        return filteredSelections != null ? filteredSelections : selections;
    }

    public String selectionKey( int index )
    {
        return name + "." + index;
    }

    /**
     * Each selection's key is the store name plus its list index, matching what the mappers pass
     * to getSelection.
     */
    public TimeRange computeTimeRange( long startMs, long endMs )
    {
        List selections = getSelections();
        TimeRange mapping = new TimeRange();
        mapping.start = startMs;
        mapping.end = endMs;

        int i = 0;

        for( Iterator it = selections.iterator(); it.hasNext(); i++ )
        {
            ModSelections$Selection selection = (ModSelections$Selection)it.next();
            String key = selectionKey( i );
            ModTimeMapper mapper = mapperFor( selection.getType() );

            // demo sections, and a dropped silence that starts at the range and outlasts it, leave the range untouched
            if( (selection.getType() != ModSelections$Type.dropsilence ||
                    selection.startMS != mapping.start ||
                    selection.lenMS <= mapping.end - mapping.start) &&
                    selection.getType() != ModSelections$Type.demosection )
            {
                // The start is mapped first, so the transition check below sees the start already
                // mapped by this selection.
                mapping.start = mapper.mapTime( key, selection, mapping.start );

                // A transition that starts exactly at the range end leaves the end unmapped.
                if( selection.getStartMS() != mapping.end ||
                    selection.getType() != ModSelections$Type.transition )
                    mapping.end = mapper.mapTime( key, selection, mapping.end );

                // A start left at selection start plus one by a transition mapper gets the full
                // offset here, e.g. start 1000 and offset 500 move 1001 to 1501.
                if( selection.getStartMS() + 1L == mapping.start &&
                    selection.getType() == ModSelections$Type.transition )
                    mapping.start += mapper.getOffset( key );
            }
        }

        return mapping;
    }

    /**
     * Creates a mapper the first time a type is seen and reuses it, so per-mapper caches last as
     * long as the store.
     */
    private ModTimeMapper mapperFor( ModSelections$Type type )
    {
        ModTimeMapper mapper = (ModTimeMapper)mapperByType.get( type );

        if( mapper == null )
        {
            mapper = type.createMapper();
            mapperByType.put( type, mapper );
        }

        return mapper;
    }
}
