/*
 * Orders Dimension values by width first and by height only when widths tie: 640x480 sorts before
 * 800x600, and 640x360 before 640x480.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.util.Comparator;

class DimensionComparator implements Comparator {

	final ControlBar controlBar;

	DimensionComparator(ControlBar controlBar) {
		this.controlBar = controlBar;
	}

	public int compareDimensions(Dimension first, Dimension second) {
		return first.width != second.width ? Integer.valueOf(first.width).compareTo(second.width)
				: Integer.valueOf(first.height).compareTo(second.height);
	}

	/**
	 * Arguments that are not Dimension objects throw ClassCastException.
	 */
	@Override
	public int compare(Object first, Object second) {
		return compareDimensions((Dimension) first, (Dimension) second);
	}

}
