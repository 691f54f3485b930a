package com.lorromex.capture.tasks;

/**
 * What a playback task reports: the play position, the time shown (whole seconds, and the
 * player's remaining seconds) and a failure.
 */
public interface PlaybackListener {

  void onPosition(long currentMS);

  void onFrame(int frame, int subFrame);

  void onError();
}
