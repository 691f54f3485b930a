package com.lorromex.display;

/**
 * A horizontal and vertical value parsed from a comma-separated string;
 * each value is either a number or "center".
 */
public class ImageRegion {
	
	private String horizontal;
	private String vertical;
	
	public static ImageRegion parse (String input) {
		// A null input gives a null region, not an error.
		if (input == null) return null;
		return new ImageRegion (input);
	}
	
	private ImageRegion (String input) {
		String[] values = input.split (",");
		if (values.length == 1) {
			// A single value is used for both axes. Values after the second are ignored.
			horizontal = vertical = normalize (input);
		} else {
			horizontal = normalize (values[0]);
			vertical = normalize (values [1]);
		}
	}
	
	/** Checks that the value is "center" or a number, and returns it unchanged. */
	private String normalize (String input) {
		if (input.equalsIgnoreCase ("center")) {
			return input;
		}
		// This throws NumberFormatException for anything other than "center" or an integer. Spaces
		// around values are not trimmed.
		Integer.valueOf (input);
		return input;
	}
	
	public int getHorizontal() {
		// This throws NumberFormatException when the value is "center".
		return Integer.valueOf (horizontal);
	}
	
	public int getVertical() {
		return Integer.valueOf (vertical);
	}
	
	public int getX() {
		return getHorizontal();
	}
	
	public int getY() {
		return getVertical();
	}
	
}
