package com.lorromex.capture;

/**
 * Holds the applet for the capture task's progress listener; it adds no methods.
 */
class AppletBridge implements CaptureMarker {

    final CaptureApplet applet;

    AppletBridge(CaptureApplet applet) {
        this.applet = applet;
    }
}
