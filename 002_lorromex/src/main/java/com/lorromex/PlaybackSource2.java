/*
 * Declares a playback target that reports its position, accepts frames together with a local
 * position and a repaint sink, and can be flushed.
 */
package com.lorromex;

public interface PlaybackSource2
{

    long getPosition();

    void writeFrame(PlaybackFrame frame, long localPos, RepaintRegionSink repaintSink);

    void flush();
}
