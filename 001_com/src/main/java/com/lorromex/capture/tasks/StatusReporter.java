/*
 * Accepts cancel, status text, percent, failure with message id, and volume updates from a task.
 */
package com.lorromex.capture.tasks;

public interface StatusReporter
{
    public abstract void cancel();

    public abstract void setStatus(String status);

    public abstract void setPercent(int percent);

    public abstract void fail(int messageId, String message);

    public abstract void setVolume(int newVolume);
}
