/*
 * Hook that turns a narration file name into stream information for a clip.
 */
package com.lorromex.modify;

import com.lorromex.StreamInfo;

public interface ClipLookup
{
    StreamInfo lookupClip( String narrationFileName );
}
