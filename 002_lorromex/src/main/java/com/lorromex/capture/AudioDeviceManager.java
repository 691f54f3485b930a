/*
 * Contract for listing, checking, opening and closing audio capture lines by device name, with a
 * listener for device list changes.
 */
package com.lorromex.capture;

import javax.sound.sampled.TargetDataLine;

public interface AudioDeviceManager {
    public void registerListener(DeviceListListener listener);
    public String getDeviceName();
    public boolean isDeviceAvailable(String deviceName);
    public TargetDataLine openLine(String deviceName);
    public void closeLine(TargetDataLine currentTargetDataLine);

    // The names the recording controls use.

    public default void remove(TargetDataLine line) { closeLine(line); }

    /**
     * Like remove above, this default only forwards, here to registerListener.
     */
    public default void addListener(DeviceListListener listener) { registerListener(listener); }
}
