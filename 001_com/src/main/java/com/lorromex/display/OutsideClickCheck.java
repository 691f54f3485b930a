/*
 * Runs on the event thread for one mouse press and hides the overlay when the press lands outside
 * both its popup window and the button that opened it.
 */
package com.lorromex.display;

import java.awt.Point;
import java.awt.Rectangle;

class OutsideClickCheck implements Runnable
{
    final Point point;
    final OutsideMouseListener listener;

    OutsideClickCheck(OutsideMouseListener listener, Point point)
    {
        this.listener = listener;
        this.point = point;
    }

    @Override
    public void run()
    {
        CaptureOverlay overlay = listener.overlay;
        Rectangle rect = new Rectangle(overlay.controller.getItemScreenLocation(overlay.selection),
                overlay.selection.getSize());

        // window is checked because the overlay may have closed between the press and this run.
        if (overlay.window != null && !overlay.window.getBounds().contains(point) && !rect.contains(point))
        {
            overlay.hide();
        }
    }
}
