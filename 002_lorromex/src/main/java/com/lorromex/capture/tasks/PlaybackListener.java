package com.lorromex.capture.tasks;

import com.lorromex.capture.EventRegistrar;

/**
 * What a playback task reports: the play position, the time shown (whole seconds, and the
 * player's remaining seconds), a failure, and the events of the player's control buttons
 * (register: the button's control id).
 */
public interface PlaybackListener extends EventRegistrar {

  void onPosition(long currentMS);

  void onFrame(int frame, int subFrame);

  void onError();
}
