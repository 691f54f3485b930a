/*
 * Callback that receives the toolbar button that was clicked.
 */
package com.lorromex.display;

public interface ClickListener {
	void onClick(ToolbarButton button);
}
