/*
 * Each call to openAt opens the capture source's file as a byte source through AudioUtil, starting
 * at the given millisecond.
 */
package com.lorromex.modify;

import com.lorromex.AudioUtil;
import com.lorromex.ByteSource;
import com.lorromex.FrameSource2;

class OverlayCaptureSource implements FrameSource2
{
    final CaptureSourceImpl source;

    OverlayCaptureSource( CaptureSourceImpl source )
    {
        this.source = source;
    }

    public ByteSource openAt( long fromMs )
    {
        return AudioUtil.openSource( source.fileName, fromMs );
    }
}
