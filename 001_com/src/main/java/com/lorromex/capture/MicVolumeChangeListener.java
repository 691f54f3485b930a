/*
 * Pushes each slider change to the native mic volume of the current device. On the first change
 * after an auto-adjust result, it restores the default volume description.
 */
package com.lorromex.capture;

import com.lorromex.Native;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MicVolumeChangeListener implements ChangeListener {
	final MicSetup setup;
	
	MicVolumeChangeListener(final MicSetup setup) {
		this.setup = setup;
	}

	public void stateChanged(final ChangeEvent e)  {
		final int value = (int)setup.volumeSlider.getValue();
		Native.setMicVolumeLevel(setup.m_currentMicNativeId, value);

		// The flag is cleared before the text swap, so later moves skip the HTML update; entry 0
		// is the default description.
		if (setup.m_showingAutoAdjustResult) {
			setup.m_showingAutoAdjustResult = false;
			com.lorromex.common.FormUtils.setHtmlText(setup.volumeDescription, setup.m_volumeDescriptionHtmls[0]);
		}
	}
}
