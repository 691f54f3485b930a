/*
 * Fills a menu with one option per detected webcam, whose value is the camera's index, and a final
 * off option with value -1. It preselects the option that matches the control bar's current
 * webcam. When a choice is made, it saves or restores the webCamOnly flag on the switch between
 * off and a camera, then passes the index and label to applyWebCamSelection.
 */
package com.lorromex.display;

import com.lorromex.Native;
import com.lorromex.common.Log;

class WebCamMenu extends CaptureOverlay {

	final ControlBar controlBar;

	WebCamMenu(ControlBar controlBar, ToolbarButton button) {
		super(controlBar, button);
		this.controlBar = controlBar;
	}

	@Override
	protected void configure(OptionSink menu) {
		String[] camNames = Native.getWebCamNames();
		// With no cameras, the -1 option reads "No Cameras Detected." instead of "Off".
		String offLabel = camNames.length > 0 ? "Off" : "No Cameras Detected.";
		Log.debug((Object)"Open web cam menu");
		int index = 0;
		for (String camName : camNames) {
			Log.debug((Object)("Adding web cam: \"" + camName + "\""));
			menu.addOption(camName, index++);
		}

		menu.addOption(offLabel, -1);

		// If webCamIndex is -1 or no longer below camNames.length, Off is shown as selected.
		final String selected = controlBar.webCamIndex == -1 || controlBar.webCamIndex >= camNames.length ? offLabel
				: camNames[controlBar.webCamIndex];

		menu.select(selected);
	}

	@Override
	protected void handleAction(OptionSink menu, String label, Object value) {
		int camIndex = (Integer) value;
		// Turning a camera off saves webCamOnly. Turning one on from off restores the flag and
		// updates the capture state if it is true. Switching from one camera to another leaves the
		// flag alone.
		if (controlBar.webCamIndex != -1 && camIndex == -1) {
			controlBar.savedWebCamOnly = controlBar.webCamOnly;
		} else if (controlBar.webCamIndex == -1 && camIndex != -1) {
			controlBar.webCamOnly = controlBar.savedWebCamOnly;
			if (controlBar.webCamOnly) {
				controlBar.updateCaptureState();
			}
		}

		controlBar.applyWebCamSelection(camIndex, label);
	}

}
