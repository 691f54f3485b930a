package com.lorromex.display;

import com.lorromex.Native;
import com.lorromex.common.Logger;

/**
 * Menu listing the web cams found on the system, followed by an entry
 * that turns the web cam off (or reports that no camera was found).
 */
class WebCamMenu extends ControlPanel {
	
	final RecordingControls owner;
	final DisplayItem item;
	
    WebCamMenu (RecordingControls owner, DisplayItem airMicrophoneMenu, DisplayItem item) {
    	super (owner, airMicrophoneMenu);
    	this.owner = owner;
    	this.item = item;
    }
    
    /**
     * The last entry reads "off" when cameras exist and "none found" otherwise.
     */
    @Override
    protected void populate (PopupMenu menu) {
    	String[] webCams = Native.getWebCamNames();
    	String none = webCams.length > 0
            ? owner.config.getAttribute (item.getName() + ".menu.entry.off", "text", "OFF")
            : owner.config.getAttribute (item.getName() + ".menu.entry.nonefound", "text", "No Cameras Detected");
        Logger.log ("Open web cam menu");
        int i = 0;
        for (String webCam : webCams) {
	        Logger.log ("Adding web cam: \"" + webCam + "\"");
	        // Each entry carries its camera index. The final entry carries -1, which selectEntry
	        // treats as off.
	        menu.addEntry (webCam, i++);
	    }
        menu.addEntry (none, -1);
        // A webCamIndex of -1 means off. A value outside the current camera list also selects
        // the final entry.
        menu.selectEntry (owner.webCamIndex < 0 || owner.webCamIndex >= webCams.length ? none : webCams[owner.webCamIndex]);
    }
    
    @Override
    protected void onItemSelected (PopupMenu menu, String text, Object object) {
    	int toItem = ((Integer) object).intValue();
        // Turning the camera off saves webCamOnly. Turning it back on restores that value and
        // refreshes frame visibility.
        if (owner.webCamIndex != -1 && toItem == -1) {
            owner.savedWebCamOnly = owner.webCamOnly;
        } else if (owner.webCamIndex == -1 && toItem != -1) {
            owner.webCamOnly = owner.savedWebCamOnly;
            if (owner.webCamOnly) { owner.updateFrameVisibility(); }
        }
        owner.selectWebCam (toItem, text);
    }
    
}
