/*
 * Relays size changes to the controls' fpsControl, doing nothing while that control is null.
 */
package com.lorromex.display;

import com.lorromex.AnnotationModel;

class ResizeForwarder implements AnnotationModel {
  final VolumeControl owner;

  ResizeForwarder(VolumeControl owner) {
    this.owner = owner;
  }

  @Override
  public void onSizeChanged(int w, int h) {
    if (owner.controls.fpsControl != null) {
      owner.controls.fpsControl.onSizeChanged(w, h);
    }
  }
}
