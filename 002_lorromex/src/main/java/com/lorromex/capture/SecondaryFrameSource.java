/*
 * FrameSource2 that forwards openAt to a wrapped FrameSource2 and casts the result to FrameSource,
 * so the wrapped source must return a FrameSource.
 */
package com.lorromex.capture;

class SecondaryFrameSource implements com.lorromex.FrameSource2
{
    final com.lorromex.FrameSource2 source;
    final CaptionAwareSource listenerHost;

    SecondaryFrameSource(CaptionAwareSource listenerHost, com.lorromex.FrameSource2 source)
    {
        this.listenerHost = listenerHost;
        this.source = source;
    }

    public com.lorromex.FrameSource openAt(long l)
    {
        return (com.lorromex.FrameSource)source.openAt(l);
    }
}
