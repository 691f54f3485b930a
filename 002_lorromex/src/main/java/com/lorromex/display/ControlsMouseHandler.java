/*
 * Turns mouse events on the controls panel into state changes on its display items. It tracks one
 * hovered item and one pressed item that drags act on, gives each a mouse point measured from the
 * item's top-left corner, and fires their drag and release callbacks. Each visible change
 * re-renders the owner's off-screen buffer and then paints the panel at once through its Graphics,
 * without waiting for a repaint. The fields expect the order press, drag, release, because a drag
 * or a release does nothing unless a press has set draggedItem.
 */
package com.lorromex.display;

import com.lorromex.common.LinkHandlerBase;
import com.lorromex.common.Logger;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

class ControlsMouseHandler extends LinkHandlerBase {
    /**
     * The item under the pointer at the last move, or null when the pointer is over no enabled
     * item.
     */
    DisplayItem hoveredItem;
    /**
     * Set by a press on an enabled item and cleared by every release, so drags with no press
     * before them are ignored.
     */
    DisplayItem draggedItem;
    /**
     * Time of the last release that fired, used to drop a second release that comes within 500 ms
     * of it; 0 means none has fired yet.
     */
    long lastReleaseMS = 0L;
    final PlayerControls owner;

    ControlsMouseHandler(PlayerControls owner) {
        this.owner = owner;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        DisplayItem item = this.owner.itemAt(e.getPoint());
        // Flags change and the panel repaints only when the hovered item changes, so moving within
        // one item costs nothing.
        if(item != this.hoveredItem) {
            if(this.hoveredItem != null) {
                this.hoveredItem.setHovered(false);
            }

            this.hoveredItem = item;
            if(this.hoveredItem != null) {
                this.hoveredItem.setHovered(true);
            }

            this.owner.renderBuffer();
            this.owner.controlsPanel.paint(this.owner.controlsPanel.getGraphics());
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if(this.draggedItem != null) {
            if(this.draggedItem.isDraggable()) {
                Point pt = this.clampToItem(this.draggedItem, e.getPoint());
                // clampToItem gives null when the item's location or size can't be found, and the
                // drag event is then dropped.
                if(pt == null) {
                    return;
                }

                this.draggedItem.setMousePoint(pt);
                this.draggedItem.fireDragged();
                this.owner.renderBuffer();
                this.owner.controlsPanel.paint(this.owner.controlsPanel.getGraphics());
            }

        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        DisplayItem item = this.owner.itemAt(e.getPoint());
        if(item != null) {
            item.setPressed(true);
            this.draggedItem = item;
            this.draggedItem.setMousePoint(this.clampToItem(this.draggedItem, e.getPoint()));
            this.draggedItem.fireDragged();
            this.owner.renderBuffer();
            this.owner.controlsPanel.paint(this.owner.controlsPanel.getGraphics());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        DisplayItem item = this.owner.itemAt(e.getPoint());
        // The release fires when the pointer comes up over the pressed item, or anywhere while the
        // owner reports a drag, and only if more than 500 ms have passed since the last fired
        // release or none has fired.
        if((item != null && this.draggedItem == item || this.owner.dragging != null && this.draggedItem != null) && (this.lastReleaseMS == 0L || System.currentTimeMillis() - this.lastReleaseMS > 500L)) {
            this.draggedItem.setMousePoint(this.clampToItem(this.draggedItem, e.getPoint()));
            this.draggedItem.fireReleased();
            this.lastReleaseMS = System.currentTimeMillis();
        }

        // The owner's drag state and the pressed item are cleared whether or not the release
        // fired.
        this.owner.dragging = null;
        if(this.draggedItem != null) {
            this.draggedItem.setPressed(false);
            this.draggedItem = null;
            this.owner.renderBuffer();
            this.owner.controlsPanel.paint(this.owner.controlsPanel.getGraphics());
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if(this.hoveredItem != null) {
            // Leaving the panel clears only the hovered item's look; draggedItem stays set, so the
            // release that follows still ends the press.
            this.hoveredItem.setPressed(false);
            this.hoveredItem.setHovered(false);
            this.hoveredItem = null;
            this.owner.renderBuffer();
            this.owner.controlsPanel.paint(this.owner.controlsPanel.getGraphics());
        }
    }

    // Converts the point to item-relative coordinates, clamped to the item's bounds.
    private Point clampToItem(DisplayItem item, Point pt) {
        Point loc = this.owner.itemLocation(item);
        if(loc == null) {
            Logger.log("Failed to get location for item: " + item);
            return null;
        } else {
            Dimension size = item.getSize();
            if(size == null) {
                Logger.log("Failed to get size for item: " + item);
                return null;
            } else {
                // The clamped values are written back into the caller's Point. Example: an item at
                // x 40 that is 100 wide and a pointer at x 170 gives x 140, which is relative x
                // 100.
                if(pt.x < loc.x) {
                    pt.x = loc.x;
                } else if(pt.x > loc.x + size.width) {
                    pt.x = loc.x + size.width;
                }

                if(pt.y < loc.y) {
                    pt.y = loc.y;
                } else if(pt.y > loc.y + size.height) {
                    pt.y = loc.y + size.height;
                }

                return new Point(pt.x - loc.x, pt.y - loc.y);
            }
        }
    }
}
