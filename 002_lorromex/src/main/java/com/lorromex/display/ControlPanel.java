package com.lorromex.display;

import com.lorromex.MouseEventListener;
import com.lorromex.Native;
import com.lorromex.common.OsInfo;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.util.List;

/**
 * Base display item handler for showing a menu for control selection
 */
abstract class ControlPanel implements ActionCallback {

	// ****************************** Fields ****************************** //
	
	final RecordingControls owner;
	DisplayItem item;
	PopupMenu menu;
	FrameListener2 menuListener;
	MouseEventListener mouseListener;
	
	// ****************************** Constructors ****************************** //
	
	/**
	 * Constructor
	 */
	ControlPanel(RecordingControls owner, DisplayItem item) {
		this.owner = owner;
		this.item = item;
		
		// register
		owner.extras.add(this);
	}
	
	// ****************************** Actions ****************************** //
	
	/**
	 * Display the menu anchored to the menu item
	 */
	 public void handle(DisplayItem item) {
		// if null, create the menu and popup
		if (menu == null) {
			// set wait cursor so people know we are loading
			owner.controlWindow.updateCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// hide if currently visible
			for (ControlPanel panel : (List<ControlPanel>) owner.extras) {
				// Calling handle on another panel whose menu is open closes that menu, so only one
				// popup is open at a time.
				if (panel.menu != null && panel != this) {
					panel.handle(item);
				}
			}
			
			// lookup anchor point for popup to display at
			Point p = RecordingControls.getControlScreenLocation(owner, this.item);
			
			// create menu and add items
			Frame parentFrame = OsInfo.isMacOsX() ? owner.frame : owner.mainFrame;
			// On macOS the popup is parented to the owner's frame; on other systems it uses the
			// main frame.
			menu = new PopupMenu(parentFrame, this.item.getName(), p, owner.config, 
					new DragPopupResultHandler(this));
			menu.setScrollOffset(Integer.valueOf(this.item.getSize().width));
			
			// whoever extends this class will override this method 
			populate(menu);
			
			// react show popup menu
			showPopup();
		} else {
			// A second activation while the menu exists closes it.
			hidePopup();
		}
	}
	
	/**
	 * Show the context menu
	 */
	protected void showPopup() {
		// ignore if no menu
		if (menu == null || menu.isVisible()) return;
		
		// set selected appearance
		item.setSelected(true);
		
		// force redraw
		owner.renderControls();
		// The item is repainted in its selected state before the menu appears.
		owner.controlWindow.refresh();
		
		// show menu
		menu.setVisible(true);
		
		// capture screencast overlay window event
		owner.captureFrame.addFrameListener(menuListener = new PanelVisibilityListener(this));
		
		// hide if someone clicks anywhere
		Native.addMouseListener(mouseListener = new MouseClickAdapter(this));
		
		// restore the default cursor
		owner.controlWindow.updateCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Hide the context menu
	 */
	protected void hidePopup() {
		// ignore if no menu
		if (menu == null) return;
		
		// hide if currently visible
		menu.setVisible(false);
		
		// allow cleanup by subclass
		onClosed(menu);
		
		// release menu
		menu = null;
		
		// stop listening for clicks
		Native.removeMouseListener(mouseListener);
		
		// stop listening for overlay events
		owner.captureFrame.removeFrameListener(menuListener);
		
		// reset appearance
		item.setSelected(false);
		
		// refresh
		owner.renderControls();
		owner.controlWindow.refresh();
	}
	
	/**
	 * Populate template function
	 */
	protected abstract void populate(PopupMenu menu);
	
	/**
	 * Menu item selected template function
	 */
	protected abstract void onItemSelected(PopupMenu menu, String name, Object value);
	
	/**
	 * Menu closed template function
	 */
	protected void onClosed(PopupMenu menu) {
	
	}
	

	/** Shows the menu as it is now (e.g. while it is still being filled). */
	void activate() {
		showPopup();
	}
}
