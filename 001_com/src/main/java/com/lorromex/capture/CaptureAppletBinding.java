/*
 * Holds a CaptureApplet reference as a CaptureCallback and adds no behaviour of its own.
 */
package com.lorromex.capture;

class CaptureAppletBinding implements CaptureCallback {
    final CaptureApplet applet;

    CaptureAppletBinding(CaptureApplet captureapplet) {
        applet = captureapplet;
    }
}
