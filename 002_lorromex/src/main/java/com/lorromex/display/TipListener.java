package com.lorromex.display;

/**
 * Shows and hides the tooltip of a display item when it is hovered.
 */
public interface TipListener {

	void showTip(DisplayItem item, String tip);

	void hideTip(DisplayItem item, String tip);

}
