/*
 * Collects one request's parameters; Param.validate fills it and Command.execute reads it.
 */
package com.lorromex.proxy;

import com.lorromex.proxy.Capture.CaptureType;

import java.io.File;

class CaptureRequest {
    long captureId = 0;
    File outputFile;
    CaptureType captureType;
    AudioDevice audioDevice;
    EncodeOptions options = new EncodeOptions();
}
