/*
 * Adapts a capture source to FrameSource2. Each call to openAt creates a new VideoFileUtils reader
 * on the source's file name, starting at the requested millisecond.
 */
package com.lorromex.modify;

import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.VideoFileUtils;

class MainCaptureSource implements FrameSource2
{
    final CaptureSourceImpl source;

    MainCaptureSource( CaptureSourceImpl source )
    {
        this.source = source;
    }

    public FrameSource openAt( long fromMs )
    {
        VideoFileUtils videoFileUtils = new VideoFileUtils( source.fileName, fromMs );
        return videoFileUtils;
    }
}
