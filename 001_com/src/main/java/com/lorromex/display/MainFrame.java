/*
 * Application frame that on macOS is shown straight away as an undecorated zero-size window at the
 * origin; disposing hides it and logs any exception instead of throwing.
 */
package com.lorromex.display;

import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;

import java.awt.Frame;

public class MainFrame extends Frame {
	public MainFrame() {
		if (OsUtil.isMacOsX()) {
			setLocation(0, 0);
			setSize(0, 0);
			setUndecorated(true);
			setVisible(true);
		}
	}

	@Override
	public void dispose() {
		try {
			setFocusable(false);
			setVisible(false);
			super.dispose();
		} catch (Exception e) {
			Log.debug((Object) "Ignoring exception while trying to dispose main frame.");
		}
	}
}
