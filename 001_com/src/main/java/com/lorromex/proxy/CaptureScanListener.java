/*
 * Adds one AudioDevice per scan report to the manager's captures list, marked selected when index
 * isn't -1; finish does nothing.
 */
package com.lorromex.proxy;

import com.lorromex.capture.tasks.StatusListener;

class CaptureScanListener implements StatusListener {
	final CaptureManager manager;
	CaptureScanListener(CaptureManager manager) {
		this.manager = manager;
	}
    public void finish() {
    }

	public void report(String title, int index) {
		manager.captures.add(new AudioDevice(title, index != -1));
	}

}
