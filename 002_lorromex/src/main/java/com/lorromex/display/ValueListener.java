package com.lorromex.display;

/**
 * Hears the entry picked in a popup menu: its key and the value stored with it.
 */
interface ValueListener {

	void onValueChanged(String key, Object value);
}
