/*
 * When run, closes the target's open popup if a click point lies outside both the popup's bounds
 * and the area of the item that owns it; a click inside either leaves the popup open.
 */
package com.lorromex.display;

import java.awt.Point;
import java.awt.Rectangle;

class MouseClickTask
    implements Runnable
{

    final MouseClickForwarder owner;
    final Point point;

    MouseClickTask(MouseClickForwarder mouseclickforwarder, Point point)
    {
        owner = mouseclickforwarder;
        this.point = point;
    }

    public void run()
    {
        // The item's area is built from its screen location and size.
        Rectangle sizeArea = new Rectangle(PlayerControls.getItemScreenLocation(owner.target.owner, owner.target.source), owner.target.source.getSize());
        if (owner.target.popup != null && !owner.target.popup.getBounds().contains(point) && !sizeArea.contains(point))
            owner.target.closePopup();
    }
}
