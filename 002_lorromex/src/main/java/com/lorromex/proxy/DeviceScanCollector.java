/*
 * Receives each microphone found by the scan and adds it to CaptureManager.audioDevices, marked
 * enabled unless the scanner reported -1 channels; completion needs no action.
 */
package com.lorromex.proxy;

import com.lorromex.capture.tasks.MicResultListener;

class DeviceScanCollector implements MicResultListener {

    final CaptureManager owner;

    DeviceScanCollector(CaptureManager owner) {
        this.owner = owner;
    }

    @Override
    public void onMicFound(String name, int maxChannels) {
        owner.audioDevices.add(new AudioDevice(name, maxChannels != -1));
    }

    @Override
    public void onScanComplete() { }
}
