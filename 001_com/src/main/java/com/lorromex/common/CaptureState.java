/*
 * Wraps an enum of three names for capture state entries.
 */
package com.lorromex.common;

public class CaptureState {
public enum CaptureStateName {
  pauseAndResumePoints, webCamUsed, pauseAndResumeInfoMap,
}
}
