/*
 * Holds one audio input's name and whether it is usable; the name is what CaptureManager passes to
 * openLine to open the device.
 */
package com.lorromex.proxy;

public class AudioDevice {
    private String name;
    private boolean enabled;

    public AudioDevice(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
