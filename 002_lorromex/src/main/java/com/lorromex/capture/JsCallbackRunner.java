/*
 * Wraps one call of the applet's m_jsCallBack with a fixed message as a Runnable, so the call can
 * be handed to any thread or queue.
 */
package com.lorromex.capture;

class JsCallbackRunner implements Runnable {

    final BaseApplet applet;
    final String message;


    JsCallbackRunner(BaseApplet applet, String message) {
        this.applet = applet;
        this.message = message;
    }

    @Override
    public void run() {
        applet.m_jsCallBack.call(message);
    }
}
