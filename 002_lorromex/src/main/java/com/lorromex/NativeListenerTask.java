/*
 * Runs Native.runListener on the current thread. If that returns false, it resets the mouse
 * handler and stops the hot-key handler, each only when set.
 */
package com.lorromex;

final class NativeListenerTask implements Runnable {
	
	NativeListenerTask(String[] args) {
		this.args = args;
	}

	final String[] args;

	@Override
	public void run() {
		Logger.info("Calling run for the native stuff.");
		boolean ret = Native.runListener(args);
		if (!ret) {
			Logger.info("Failed to setup mouse listner");
			if (Native.mouseHandler != null) {
				Native.mouseHandler.onReset();
			}
			if (Native.hotKeyHandler != null) {
				Native.hotKeyHandler.stop();
			}
		}
		Logger.info("Native run thread exiting");
	}
}
