/*
 * Shows the host's control frame when another frame reports a resume, and hides it when another
 * frame reports a recording change. Neither happens while the profile is capture, and showing is
 * also skipped during play.
 */
package com.lorromex.display;

class FocusTracker extends FrameAdapter {
  FocusTracker(FrameDisplay owner) {
    this.host = owner;
  }

  final FrameDisplay host;

  @Override
  public void onResumed(DraggableFrame item, boolean focused) {
    Enum state = this.host.style.getProfile();
    if (state == ScreencastFrameDisplay.State.capture) {
      return;
    }

    if (state == ScreencastFrameDisplay.State.play) {
      return;
    }

    // The boolean argument is not read. Showing also needs canActivate and no suppression, and
    // prepareActivation runs first.
    if (item != host.controlFrame && host.canActivate() && !host.activationSuppressed) {
      host.prepareActivation();
      this.host.controlFrame.setFrameVisible(true);
    }
  }

  @Override
  public void onRecordingChanged(DraggableFrame item, boolean focused) {
    Enum state = this.host.style.getProfile();
    if (state == ScreencastFrameDisplay.State.capture) {
      return;
    }

    if (item != host.controlFrame) {
      this.host.controlFrame.setFrameVisible(false);
    }
  }

}
