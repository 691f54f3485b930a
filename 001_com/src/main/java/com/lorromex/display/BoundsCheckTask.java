/*
 * A Runnable that hides the selection's popup when the point lies outside both the popup's bounds
 * and the button's rectangle. That rectangle takes its origin from DisplayContainer.access$7200
 * and its size from the button; nothing happens when there is no popup.
 */
package com.lorromex.display;

import java.awt.Point;
import java.awt.Rectangle;

class BoundsCheckTask implements Runnable {
    final Point point;
    final DragController owner;

    BoundsCheckTask(DragController manager, Point point) {
        this.owner = manager;
        this.point = point;
    }

    public void run() {
        Rectangle r = new Rectangle(DisplayContainer.access$7200(owner.selection.display, owner.selection.button), owner.selection.button.getSize());
        if (owner.selection.popup != null && !owner.selection.popup.getBounds().contains(point)) {
            if (!r.contains(point)) {
                owner.selection.hidePopup();
            }
        }
    }
}
