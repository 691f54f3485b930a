/*
 * Click listener that logs the wrapped button's key and type at debug level, then passes the
 * clicked button on to its delegate.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

class LoggingClickHandler implements ClickListener {
	public void onClick(ToolbarButton toolbarbutton) {
		Log.debug((Object) ("==== " + button.getKey() + " (type:" + button.getType() + ") clicked"));
		delegate.onClick(toolbarbutton);
	}

	LoggingClickHandler(ToolbarButton toolbarbutton, ClickListener clicklistener) {
		button = toolbarbutton;
		delegate = clicklistener;
	}

	final ToolbarButton button;
	final ClickListener delegate;
}
