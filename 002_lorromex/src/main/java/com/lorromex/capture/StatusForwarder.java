package com.lorromex.capture;

import com.lorromex.capture.tasks.MicResultListener;

/**
 * Passes microphone scan results to a device list listener; the device index is dropped.
 */
class StatusForwarder implements MicResultListener {
	final DeviceListListener delegate;
	final AudioLineManager manager;

	StatusForwarder(AudioLineManager manager, DeviceListListener delegate) {
		this.manager = manager;
		this.delegate = delegate;
	}

	@Override
	public void onMicFound(String name, int device) {
		this.delegate.onDeviceFound(name);
	}

	@Override
	public void onScanComplete() {
		this.delegate.onScanComplete();
	}
}
