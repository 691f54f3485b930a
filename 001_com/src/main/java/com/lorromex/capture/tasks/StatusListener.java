/*
 * Receives a status with a number, then a final finish call.
 */
package com.lorromex.capture.tasks;

public interface StatusListener
{
    void report(String status, int progress);

    void finish();
}
