/*
 * Progress listener that writes a new time into both startTime and endTime of the owner's
 * controls, then relays it, like save-or-discard results, to every listener in controls.updaters.
 */
package com.lorromex.display;

import com.lorromex.common.ProgressListener;

import java.util.List;

class ProgressForwarder implements ProgressListener {
  final VolumeControl owner;

  ProgressForwarder(VolumeControl owner) {
    this.owner = owner;
  }

  @Override
  public void onTimeChanged(long time) {
    owner.controls.startTime = time;
    owner.controls.endTime = time;
    for (ProgressListener listener : (List<ProgressListener>) owner.controls.updaters) {
      listener.onTimeChanged(owner.controls.startTime);
    }
  }

  @Override
  public void onSaveOrDiscard(boolean saved) {
    for (ProgressListener listener : (List<ProgressListener>) owner.controls.updaters) {
      listener.onSaveOrDiscard(saved);
    }
  }
}
