package com.lorromex.capture;

/**
 * Callback for the end of an operation, given whether it succeeded.
 */
public interface CompletionListener {

    public void onDone(boolean success);
}
