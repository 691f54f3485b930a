/*
 * Feeds frames from a FrameSource to a FrameListener as a playback clock moves forward, and drops
 * frames that fall behind the requested position. currentPos holds the time of the next unread
 * frame, or -1 once the source is used up. After that, if fallback is on, getPosition returns a
 * made-up position that each setPosition call moves forward by 100 ms. With holdFrames set,
 * setPosition delivers one frame per call and does not catch up.
 */
package com.lorromex;

import com.lorromex.common.Logger;

public class SyncedReader implements Seekable
{

    FrameListener sink;
    FrameSource source;

    long currentPos;
    boolean holdFrames = false;
    long fakeBasePos = -1;
    long fakePos = -1;

    boolean fallbackEnabled = true;
    /**
     * An image frame found while catching up is held here and delivered by the next setPosition
     * call instead of being dropped.
     */
    TimedFrame pendingFrame = null;

    public SyncedReader(FrameListener sink, FrameSource source)
    {
        this(sink, source, false);
    }

    public SyncedReader(FrameListener sink, FrameSource source, boolean holdFrames)
    {
        this.sink = sink;
        this.source = source;
        // For an empty source this can already be -1.
        this.currentPos = this.source.nextTimeMS();
        this.holdFrames = holdFrames;

    }

    public SyncedReader setFallbackEnabled(boolean on)
    {
        fallbackEnabled = on;
        return this;
    }

    public long getPosition()
    {
        if(currentPos == -1 && !fallbackEnabled)
        {
            return -1;
        }

        return currentPos == -1 ? fakePos : currentPos;
    }

    public void setPosition(long newPosMS)
    {
        if(currentPos == -1 && !fallbackEnabled)
        {
            return;
        }
        if(currentPos == -1)
        {
            // The fake clock ignores newPosMS; starting from 4000 ms, successive calls move it to
            // 4100, 4200 and so on.
            fakePos += 100;
            return;
        }
        // At most one frame is delivered per call, the held image frame if there is one and
        // otherwise the next frame from the source, before any catching up.
        TimedFrame frame = pendingFrame != null ? pendingFrame : source.nextFrame();
        if (frame != null)
        {
            sink.onFrame(frame);
        }
        pendingFrame = null;

        if(holdFrames)
        {
            return;
        }
        readUntil(newPosMS);
    }

    public void readUntil(long newPosMS)
    {
        // prevPos records where reading started, so the fake clock can resume from there; a start
        // of -1 counts as 0.
        long prevPos = currentPos != -1 ? currentPos : 0;
        while ((currentPos = source.nextTimeMS()) != -1 && currentPos < newPosMS)
        {
            TimedFrame next = source.nextFrame();
            if(next == null)
            {
                Logger.warn("Next pos isn't -1 but we failed to read another frame!");
                currentPos = -1;
                break;
            }
            // An image frame stops the loop and is held; any other frame behind newPosMS is
            // discarded.
            if(next instanceof ImageFrame2)
            {
                pendingFrame = next;
                break;
            }
            Logger.info("Dropping frame that is behind our position: "+currentPos+" (pos: " + newPosMS + " last frame: "+prevPos+")");
        }

        // If reading from 4000 ms reaches the end of the source, fakeBasePos and fakePos both
        // become 4000.
        if (currentPos == -1 && fallbackEnabled)
        {
            fakeBasePos = prevPos;
            fakePos = fakeBasePos;
            Logger.info("Got null read so starting to return fake pos from now on: " + fakeBasePos + "ms");
        }
    }

    public void close()
    {

        // After close, currentPos is -1, so getPosition and setPosition take the fallback or
        // early-return paths and never touch the now-null source.
        this.currentPos = -1;
        source.close();
        source = null;

    }

}
