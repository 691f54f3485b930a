/*
 * Runnable whose run calls destroy on the applet it was constructed with.
 */
package com.lorromex.capture;

class AppletDestroyTask implements Runnable {
    final BaseApplet applet;

    AppletDestroyTask(BaseApplet a) {
        applet = a;
    }

    @Override
    public void run() {
        applet.destroy();
    }
}
