/*
 * Declares a single cancel() operation for work that can be stopped.
 */
package com.lorromex.capture.tasks;

public interface Cancellable
{
    void cancel();
}
