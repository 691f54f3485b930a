/*
 * Listener that showFullscreenMessage calls with whether the message was requested shown.
 */
package com.lorromex.capture;

public interface CaptureStateListener {

  public void onStateChanged(boolean showing);

  public void onStateReset();
}
