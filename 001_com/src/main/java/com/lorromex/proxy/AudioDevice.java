package com.lorromex.proxy;

/**
 * Represents a particular audio device thats available for audio capture.
 */
public class AudioDevice {
	/**
	 * The name is passed to the line provider when a line is opened, so it has to match a device
	 * name exactly.
	 */
	private String name;
	private boolean selected;

	public AudioDevice(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	/**
	 * Gets the name of this audio device.
	 * 
	 * @return The name of the audio device.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Indicates if this device is currently selected to be used as the input.
	 * 
	 * @return True if this is the device.
	 */
	public boolean isSelected() {
		return selected;
	}
}
