package com.lorromex.capture;

/**
 * Holds the applet for a drag action; it adds no methods.
 */
class AppletBridge implements DragAction {

    final CaptureApplet applet;

    AppletBridge(CaptureApplet applet) {
        this.applet = applet;
    }
}
