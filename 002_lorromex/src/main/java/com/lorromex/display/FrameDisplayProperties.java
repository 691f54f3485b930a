package com.lorromex.display;

/**
 * The skin: the display properties of the recorder's windows, read from the skin resource
 * beside this class. It starts in the setup state.
 */
public class FrameDisplayProperties extends DisplayProperties {

	static final String SKIN = "/com/lorromex/display/skin.properties";

	public FrameDisplayProperties() {
		super(SKIN, ScreencastFrameDisplay.State.setup);
	}

	/**
	 * Whether the skin resource is there; capture and playback do not start without it.
	 */
	public static boolean isAvailable() {
		return resourceExists(SKIN);
	}

	public String getStringOrDefault(String component, String property, String defaultValue) {
		return getString(component, property, defaultValue);
	}
}
