package com.lorromex.display;

/**
 * Handles popup menu results for a control panel
 */
class DragPopupResultHandler implements PropertyListener {
	
	final ControlPanel panel;
	
	DragPopupResultHandler(ControlPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onPropertyChanged(String key, Object value) {
		// notify the panel
		panel.onItemSelected(panel.menu, key, value);
		
		// deactivate the panel after selection
		panel.hidePopup();
	}
	
}
