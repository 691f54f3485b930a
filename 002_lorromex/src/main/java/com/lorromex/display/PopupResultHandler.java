package com.lorromex.display;

/**
 * Handles popup menu results for item selected
 */
class PopupResultHandler implements PropertyListener {
	
	final MenuActivator activator;
	
	PopupResultHandler(MenuActivator activator) {
		this.activator = activator;
	}
	
	@Override
	public void onPropertyChanged(String key, Object value) {
		// call activator
		activator.onPopupValue(activator.popup, key, value);
		
		// deactivate the menu after selection
		activator.closePopup();
	}
	
}
