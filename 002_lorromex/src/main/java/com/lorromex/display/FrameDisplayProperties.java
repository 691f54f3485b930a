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

	/** The exceptional state (ScreencastFrameDisplay.Exceptional), if any. */
	public Enum getExceptional() {
		return getVariant();
	}

	// Names the recording controls use.

	public boolean getValue(String component, String property, Boolean defaultValue) {
		return getBoolean(component, property, defaultValue);
	}

	public String getAttribute(String component, String property, String defaultValue) {
		return getString(component, property, defaultValue);
	}

	public String getValue(String component, String property, String defaultValue) {
		return getString(component, property, defaultValue);
	}

	public String getFormatted(String component, String[] args) {
		return getText(component, args);
	}

	public ImageSet getImageSet(String component, boolean required) {
		return getBackground(component, required);
	}

	public ImageSet getImageSet(String component, boolean required, boolean force) {
		return renderBackground(component, required, force);
	}

	public ImageRegion getImageRegion(String component) {
		return getPosition(component);
	}
}
