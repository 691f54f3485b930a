package com.lorromex;

public interface CompletionListener {
    public void onFrame(final CapturedFrame p0);
    
    public void onDone();
}
