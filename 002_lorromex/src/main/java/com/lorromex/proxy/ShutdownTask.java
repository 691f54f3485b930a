/*
 * Stops the recorder's active capture, logging any failure, then waits one second and exits the
 * JVM with status 0.
 */
package com.lorromex.proxy;

import com.lorromex.common.ThreadUtil;
import com.lorromex.common.Logger;

class ShutdownTask implements Runnable {
	final Server.Command command;

	ShutdownTask(@SuppressWarnings("hiding") final Server.Command command) {
		this.command = command;
	}

	@Override
	public void run() {

		try {
			Logger.info((Object) "Performing shutdown...");
			ProxyServer.recorder.stopActiveCapture();
		}
		catch (final Exception e1) {
			Logger.error("Failed to call shutdown but still exiting...", e1);
		}

		// The exit still happens if stopping the capture threw.
		ThreadUtil.sleep(1000L);

		Logger.info((Object) "Calling system exit.");
		System.exit(0);

	}

}
