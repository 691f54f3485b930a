/*
 * Turns a dotted file name into the chain of modifications behind it. After the name is cut at its
 * first dot, appendModChain asks ModType audio, cuts, more and zoom in that order for a parent
 * name. It records an entry for the first type that matches and recurses on that parent until no
 * type matches, so entries run from the nearest parent outward.
 */
package com.lorromex.modify;

import com.lorromex.ModType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModListParser
{
    public String stripExtension( String modChain )
    {
        // Cuts at the first dot, not the last, e.g. "a.b.c" becomes "a"; a name without a dot is
        // returned as is.
        if( modChain.indexOf('.') != -1 )
            modChain = modChain.substring( 0, modChain.indexOf('.') );

        return modChain;
    }

    public List parseModChain( String modChain )
    {
        return appendModChain( stripExtension( modChain ), new ArrayList() );
    }

    /**
     * Returns the entries up to and including the one whose name equals the given name, or an
     * empty list; a match is a subList view backed by the parsed list.
     */
    public List chainUpTo( String name )
    {
        List chain = parseModChain( name );

        for( int i = 0; i < chain.size(); i++ )
        {
            ModEntry entry = (ModEntry)chain.get( i );
            if( entry.name.equals( name ) )
                return chain.subList( 0, i+1 );
        }

        return Collections.EMPTY_LIST;
    }

    private List appendModChain( String modChain, List mods )
    {
        String parent = null;
        ModType type = null;
        String arg = "";
        // These defaults are discarded when no type matches, because then no entry is made.
        long fileTime = 0L;

        if( (parent = ModType.audio.parentOf( modChain )) != null )
        {
            type = ModType.audio;
            arg += ModType.audio.argOf( parent );
            fileTime = ModType.audio.fileTimeOf( parent );
        }
        else if( (parent = ModType.cuts.parentOf( modChain )) != null )
        {
            type = ModType.cuts;
            // The cuts argument is stored negated, e.g. 300 becomes "-300".
            arg += -ModType.cuts.argOf( parent );
            fileTime = ModType.cuts.fileTimeOf( parent );
        }
        else if( (parent = ModType.more.parentOf( modChain )) != null )
        {
            type = ModType.more;
            arg += ModType.more.argOf( parent );
            fileTime = ModType.more.fileTimeOf( parent );
        }
        else if( (parent = ModType.zoom.parentOf( modChain )) != null )
        {
            type = ModType.zoom;
            Dimension dim = ModType.zoom.dimensionOf( parent );
            // Zoom stores its dimension as text, e.g. 640 by 480 gives "640x480".
            arg += "" + dim.width + "x" + dim.height;
            fileTime = ModType.zoom.fileTimeOf( parent );
        }

        if( parent != null )
        {
            ModEntry modEntry = new ModEntry( this, parent, type, arg, fileTime );
            mods.add( modEntry );
            // Each step adds one entry, and the recursion ends at the first name with no
            // recognized parent.
            return appendModChain( parent, mods );
        }
        else
            return mods;
    }
}
