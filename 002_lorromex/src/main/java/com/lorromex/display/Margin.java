package com.lorromex.display;

/**
 * Space around a text, parsed from comma-separated numbers in the order top, right, bottom, left;
 * a single number is used on all sides.
 */
public class Margin {
	
	private int top, right, bottom, left;
	
	public static Margin parse (String input) {
		// A null input gives a null margin, not an error.
		if (input == null) return null;
		String[] values = input.split (",");
		Margin m = new Margin ();
		m.top = Integer.parseInt (values[0].trim ());
		m.right = values.length > 1 ? Integer.parseInt (values[1].trim ()) : m.top;
		m.bottom = values.length > 2 ? Integer.parseInt (values[2].trim ()) : m.top;
		m.left = values.length > 3 ? Integer.parseInt (values[3].trim ()) : m.right;
		return m;
	}
	
	public int getTop() {
		return top;
	}
	
	public int getRight() {
		return right;
	}
	
	public int getBottom() {
		return bottom;
	}
	
	public int getLeft() {
		return left;
	}
}
