/*
 * Base for toolbar items that open a popup menu: handle toggles the popup, first closing any other
 * open popup registered with the same owner. Opening builds a PopupMenu at the item's screen
 * location and lets the subclass fill it through onPopupOpened. It then marks the item selected,
 * repaints the controls and installs a native mouse listener. Closing undoes these steps and calls
 * onPopupClosed.
 */
package com.lorromex.display;

import com.lorromex.MouseEventListener;
import com.lorromex.Native;

import java.awt.Cursor;
import java.awt.Point;
import java.util.List;

abstract class MenuActivator implements ActionCallback {
  final PlayerControls owner;
  DisplayItem source;
  PopupMenu popup;
  MouseEventListener mouseListener;

  MenuActivator(PlayerControls owner, DisplayItem source) {
    this.owner = owner;
    this.source = source;
    // Registering in owner.listeners lets each activator find and close its siblings' popups.
    owner.listeners.add(this);
  }

  @Override
  public void handle(DisplayItem view) {
    if (popup == null) {
      // A wait cursor (type 3) is shown while the popup is built and reset to default once it is
      // visible.
      owner.controlsPanel.setCursor(Cursor.getPredefinedCursor(3));

      for (MenuActivator other : (List<MenuActivator>) owner.listeners) {
        if (other.popup != null && other != this) {
          other.handle(view);
        }
      }

      Point location = PlayerControls.getItemScreenLocation(owner, source);
      popup = new PopupMenu(
          new MainFrame(),
          source.getKey(),
          location,
          owner.settings,
          new PopupResultHandler(this));
      popup.setScrollOffset(source.getSize().width);

      onPopupOpened(popup);
      openPopup();
    } else {
      closePopup();
    }
  }

  protected void openPopup() {
    // Returning early when the popup is absent or already showing prevents a second mouse
    // listener.
    if (popup == null || popup.isVisible()) {
      return;
    }

    source.setSelected(true);
    owner.renderBuffer();
    owner.controlsPanel.paint(owner.controlsPanel.getGraphics());
    popup.setVisible(true);

    // The listener is kept in a field so closePopup removes that same instance.
    Native.addMouseListener(mouseListener = new MouseClickForwarder(this));
    owner.controlsPanel.setCursor(Cursor.getDefaultCursor());
  }

  protected void closePopup() {
    if (popup != null) {
      popup.setVisible(false);
      onPopupClosed(popup);
      popup = null;
      Native.removeMouseListener(mouseListener);

      source.setSelected(false);
      owner.renderBuffer();
      owner.controlsPanel.paint(owner.controlsPanel.getGraphics());
    }
  }

  protected abstract void onPopupOpened(PopupMenu sink);

  protected abstract void onPopupValue(PopupMenu sink, String tag, Object value);

  protected void onPopupClosed(PopupMenu sink) {}
}
