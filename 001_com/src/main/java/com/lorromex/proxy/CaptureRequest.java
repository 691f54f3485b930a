/*
 * Plain holder of capture parameters; options start as a new EncodeOptions and the duration at
 * zero.
 */
package com.lorromex.proxy;

import com.lorromex.proxy.Capture.CaptureType;

import java.io.File;

class CaptureRequest {
  CaptureType captureType;
  File outputFile;
  EncodeOptions options = new EncodeOptions();
  AudioDevice audioDevice;
  long durationMillis = 0;
}
