/*
 * Draggable frame whose mouse press either hides the webcam view, when the press falls inside the
 * hide rectangle, or goes to the normal drag handling.
 */
package com.lorromex.capture;

import com.lorromex.common.Log;
import com.lorromex.display.DraggableFrame;
import com.lorromex.display.FrameSkin;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class BoxClickHandler extends DraggableFrame {
    final Rectangle hideBounds;
    final CaptureContext owner;

    BoxClickHandler(CaptureContext x, Frame f, Point initialPosition, FrameSkin skin, Rectangle Hide) {
        super(f, initialPosition, skin);
        owner = x;
        hideBounds = Hide;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // With a null hide rectangle, every press goes to the drag handling.
        if (hideBounds != null && hideBounds.contains(e.getPoint())) {
            Log.info((Object) "Hiding box since user clicked on Hide.");
            owner.session.webCamView.setShown(false);
            // This path skips the call to super, so a press on Hide never starts a drag.
            return;
        } else {
            super.mousePressed(e);
            return;
        }
    }
}
