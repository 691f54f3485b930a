/*
 * Callback receiving progress values and a final success flag for a task.
 */
package com.lorromex.common;

public interface StatusListener {

    public void onProgress(long progress);

    public void onDone(boolean success);

}
