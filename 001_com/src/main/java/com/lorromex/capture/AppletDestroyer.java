/*
 * Runnable wrapper that calls destroy on the held applet each time it runs.
 */
package com.lorromex.capture;

class AppletDestroyer implements Runnable {
    final BaseApplet applet;

    AppletDestroyer(BaseApplet baseapplet) {
        applet = baseapplet;
    }

    @Override
    public void run() {
        applet.destroy();
    }
}
