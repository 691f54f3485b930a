/*
 * An encode job that can be stopped and report its trim start.
 */
package com.lorromex.capture.tasks;

public interface PlaybackControl
    extends EncodeJob
{
    public abstract long trimStart();

    public abstract void stop();
}
