/*
 * Forwards each hotkey event to every listener in Native.hotKeyListeners, in list order, and logs
 * each listener before a named call.
 */
package com.lorromex;

import java.util.List;

import com.lorromex.common.Log;

class NativeHotKeyDispatcher implements HotKeyListener {

	@Override
	public void fireHotkey() {
	  for (HotKeyListener listener : (List<HotKeyListener>) Native.hotKeyListeners) {
      listener.fireHotkey();
    }
	}

	@Override
	public void fireHotkeyNamed(String name) {
	  for (HotKeyListener listener : (List<HotKeyListener>) Native.hotKeyListeners) {
      Log.debug((Object) ("Calling hotkey listener: " + listener));
      listener.fireHotkeyNamed(name);
    }
	}

}
