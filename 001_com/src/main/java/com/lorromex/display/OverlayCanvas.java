/*
 * A window that paints the owning PopupMenu's prerendered image and turns mouse events into item
 * state. Hover, press and selection flags are set on DisplayItem objects found with
 * PopupMenu.itemAt. After a change the menu re-renders its image and this window repaints, so
 * drawCached only copies that image.
 */
package com.lorromex.display;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class OverlayCanvas extends DraggableFrame {

  /**
   * The item under the pointer. It is compared by identity, so re-rendering happens only when the
   * pointer crosses to another item or to empty space.
   */
  DisplayItem hoveredItem;
  DisplayItem pressedItem;
  final PopupMenu host;

  OverlayCanvas(PopupMenu owner, Frame owner2, Dimension size, Point location, FrameSkin option) {
    super(owner2, size, location, option);
    this.host = owner;
  }

  @Override
  public void drawCached(Graphics c) {
    if (host.image != null) {
      c.drawImage(host.image, 0, 0, null);
    }
  }

  @Override
  public void mouseMoved(MouseEvent event) {
    super.mouseMoved(event);
    DisplayItem newHoveredItem = PopupMenu.itemAt(host, event.getPoint());
    // Any non-default cursor is reset, so the menu keeps the default pointer.
    if (getWindowCursor().getType() != Cursor.DEFAULT_CURSOR) {
      super.setWindowCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    if (newHoveredItem == hoveredItem) {
      return;
    }
    if (hoveredItem != null) {
      hoveredItem.setHovered(false);
    }
    hoveredItem = newHoveredItem;
    if (hoveredItem != null) {
      hoveredItem.setHovered(true);
    }
    host.renderImage();
    repaintWindow();
  }

  @Override
  public void mousePressed(MouseEvent event) {
    super.mousePressed(event);
    DisplayItem newPressedItem = PopupMenu.itemAt(host, event.getPoint());
    if (newPressedItem == null) {
      return;
    }
    newPressedItem.setPressed(true);
    pressedItem = newPressedItem;
    // Pressing clears the selected flag of the current selection but keeps the reference; a
    // release over an item replaces it.
    if (host.selectedItem != null) {
      host.selectedItem.setSelected(false);
    }
    host.renderImage();
    repaintWindow();
  }

  @Override
  public void mouseReleased(MouseEvent event) {
    super.mouseReleased(event);
    boolean repaint = false;
    if (pressedItem != null) {
      pressedItem.setPressed(false);
      pressedItem = null;
      repaint = true;
    }
    // The item under the pointer at release is activated and selected, even when it is not the
    // item that was pressed.
    DisplayItem newItem = PopupMenu.itemAt(host, event.getPoint());
    if (newItem != null) {
      newItem.activate();
      if (host.selectedItem != null) {
        host.selectedItem.setSelected(false);
      }
      host.selectedItem = newItem;
      repaint = true;
    }

    if (repaint) {
      host.renderImage();
      repaintWindow();
    }
  }

  @Override
  public void mouseExited(MouseEvent event) {
    super.mouseExited(event);
    boolean repaint = false;
    if (pressedItem != null) {
      pressedItem.setPressed(false);
      pressedItem = null;
      repaint = true;
    }
    if (hoveredItem != null) {
      hoveredItem.setHovered(false);
      hoveredItem = null;
      repaint = true;
    }
    if (repaint) {
      host.renderImage();
      repaintWindow();
    }
  }

}
