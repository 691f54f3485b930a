/*
 * Callback taking each captured frame, plus a separate done notice.
 */
package com.lorromex;

public interface CompletionListener {
    public void onFrame(final CapturedFrame frame);
    
    public void onDone();
}
