/*
 * Applies when a positions file named after the narration file plus "-z" exists; offset and time
 * mapping keep the base defaults.
 */
package com.lorromex.modify;

import com.lorromex.common.TempDirectory;

import java.io.File;

public class ZoomMod extends ModifierBase
{
    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return zoomFile( narrationFileName ).exists();
    }

    public static File zoomFile( String narrationFileName )
    {
        return TempDirectory.positionFile( narrationFileName + "-z" );
    }
}
