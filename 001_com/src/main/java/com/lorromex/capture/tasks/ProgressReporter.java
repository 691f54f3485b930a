/*
 * Relays playback progress from a PreviewPlayer to its listener: every time update forwards a
 * seek, a resize with the whole second and playback size is sent only when the second or the
 * playback state changes, and a discard stops the listener.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.ProgressListener;

class ProgressReporter implements ProgressListener {

  int lastSecond;
  long lastState;

  final PreviewPlayer session;

  ProgressReporter(PreviewPlayer session) {
    this.session = session;
    // Starting at -1 makes the first update send a resize unless both the first second and the
    // first state equal -1.
    this.lastSecond = -1;
    this.lastState = -1;
  }

  @Override
  public void onTimeChanged(long playDurationMS) {
    int sec = (int) (playDurationMS / 1000);

    long cstate = this.session.playback.getState();

    if (this.lastSecond != sec || this.lastState != cstate) {
      this.session.listener.resize(sec, this.session.playback.getSize());
      this.lastSecond = sec;
      this.lastState = cstate;
    }
    this.session.listener.seek(playDurationMS);

  }

  @Override
  public void onSaveOrDiscard(boolean saveIt) {
    if (!saveIt) {
      this.session.listener.stop();
    }
  }

}
