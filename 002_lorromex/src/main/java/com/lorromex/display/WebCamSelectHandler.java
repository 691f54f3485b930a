package com.lorromex.display;

import com.lorromex.Native;
import com.lorromex.common.Logger;

/**
 * WebCamSelect menu: one entry per camera, then "off" (or "none found" when there is no camera).
 */
class WebCamSelectHandler extends ControlPanel {

	final DisplayItem label;

	WebCamSelectHandler(RecordingControls owner, DisplayItem item, DisplayItem label) {
		super(owner, item);
		this.label = label;
	}

	protected void onEnter(PopupMenu menu) {
		String[] webCams = Native.getWebCamNames();
		String none = webCams.length > 0
				? owner.config.getString(item.getName() + ".menu.entry.off", "text", "OFF")
				: owner.config.getString(item.getName() + ".menu.entry.nonefound", "text", "No Cameras Detected");
		Logger.info("Open web cam menu");
		int i = 0;
		for (String webCam : webCams) {
			menu.addItem(webCam, Integer.valueOf(i++));
		}
		menu.addItem(none, Integer.valueOf(-1));
		menu.selectItem(owner.webCamIndex == -1 || owner.webCamIndex >= webCams.length ? none : webCams[owner.webCamIndex]);
	}

	protected void onSelect(PopupMenu menu, String name, Object value) {
		owner.selectWebCamIndex(((Integer) value).intValue(), name);
	}
}
