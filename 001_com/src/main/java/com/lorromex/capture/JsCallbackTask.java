/*
 * Sends one fixed message through the applet's JavaScript callback when run, so the call can be
 * queued.
 */
package com.lorromex.capture;

class JsCallbackTask implements Runnable {
	final BaseApplet applet;
	final String message;

	JsCallbackTask(final BaseApplet applet, final String messageType) {
		this.applet = applet;
		this.message = messageType;
	}

	public void run() {
		applet.m_jsCallBack.call(message);
	}
}
