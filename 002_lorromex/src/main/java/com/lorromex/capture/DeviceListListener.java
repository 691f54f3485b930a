package com.lorromex.capture;

/**
 * Receives the microphone names found by a device scan, then one call when the scan ends.
 */
public interface DeviceListListener {
    public void onDeviceFound(String name);

    public void onScanComplete();
}
