package com.lorromex.display;

/**
 * Action set on a display item through setAction: hands the item on to the given handler.
 */
class ActionWrapper implements ActionCallback {

	final DisplayItem item;
	final ActionCallback handler;

	ActionWrapper(DisplayItem item, ActionCallback handler) {
		this.item = item;
		this.handler = handler;
	}

	public void handle(DisplayItem source) {
		handler.handle(source);
	}
}
