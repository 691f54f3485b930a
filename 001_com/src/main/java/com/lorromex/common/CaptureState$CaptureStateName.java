package com.lorromex.common;

public enum CaptureState$CaptureStateName {
  /**
   * Names used as keys in the stored capture state.
   */
  pauseAndResumePoints, webCamUsed, pauseAndResumeInfoMap,
}
