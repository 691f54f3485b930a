package com.lorromex.common;

import java.awt.Rectangle;

/**
 * Shows the title of the link under the mouse, at the link's screen bounds.
 */
public interface LinkTooltip
{
	void show(String text, Rectangle bounds);
	void hide();
}
