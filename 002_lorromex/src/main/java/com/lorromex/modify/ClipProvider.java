/*
 * Opens a clip by file name. It delegates to the static ClipLookup when one is set. Otherwise it
 * reads the duration details with FrameFileReader and wraps them with the name in a new
 * CaptureSourceImpl.
 */
package com.lorromex.modify;

import com.lorromex.DurationInfo;
import com.lorromex.FrameFileReader;
import com.lorromex.StreamInfo;

public class ClipProvider
{
    private static ClipLookup factory;

    public ClipProvider()
    {
    }

    public static StreamInfo openClip( String narrationFileName )
    {
        if( factory != null )
        {
            return factory.lookupClip( narrationFileName );
        }
        else
        {
            DurationInfo details = FrameFileReader.readDetails( narrationFileName );
            return new CaptureSourceImpl( narrationFileName, details );
        }
    }
}
