/*
 * Draggable frame with a hit area excluded from dragging: a press inside the area deactivates the
 * host display instead of starting a drag.
 */
package com.lorromex.display;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class HitAreaMouseListener extends DraggableFrame {
	HitAreaMouseListener(FrameDisplay framedisplay, Frame frame, Point point, FrameSkin frameskin, Rectangle rectangle) {
		super(frame, point, frameskin);
		host = framedisplay;
		area = rectangle;
	}

	@Override
	public void mousePressed(MouseEvent mouseevent) {
		if (area != null && area.contains(mouseevent.getPoint()))
			host.setActive(false);
		else
			super.mousePressed(mouseevent);
	}
	
	@Override
	public void mouseReleased(MouseEvent mouseevent) {
    // Releases reach the drag handling only while the host's controller is enabled.
    if(host.controller.isEnabled())
      super.mouseReleased(mouseevent);
  }

	@Override
	public void mouseMoved(MouseEvent mouseevent) {
		// Inside the area the cursor is the default one; elsewhere it is predefined cursor 13,
		// Cursor.MOVE_CURSOR. The move is always passed on afterwards.
		if (area != null && area.contains(mouseevent.getPoint()))
			setWindowCursor(Cursor.getDefaultCursor());
		else
			setWindowCursor(Cursor.getPredefinedCursor(13));
		super.mouseMoved(mouseevent);
	}

	final FrameDisplay host;
	final Rectangle area;
}
