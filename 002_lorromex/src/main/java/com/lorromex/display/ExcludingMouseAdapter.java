/*
 * Resize-handle panel for a recording frame that reserves an optional rectangle. A press inside
 * that rectangle unlocks the owner frame instead of taking the inherited press handling. Hovering
 * there shows the default cursor instead of the move cursor. Releases are passed on only while the
 * owner's frame is shown.
 */
package com.lorromex.display;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class ExcludingMouseAdapter extends ComponentPanel
{

    final RecordingFrame owner;
    /**
     * May be null, in which case every event takes the inherited behaviour.
     */
    final Rectangle excludeArea;

    ExcludingMouseAdapter(RecordingFrame recordingframe, Frame f, Point point, ImageSet handleimage, Rectangle rectangle)
    {
        super(f, point, handleimage);
        owner = recordingframe;
        excludeArea = rectangle;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        if (excludeArea != null && excludeArea.contains(event.getPoint()))
            owner.setLocked(false);
        else
            super.mousePressed(event);
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent)
    {
        if (owner.frame.isShown())
            super.mouseReleased(mouseevent);
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        // Inside the excluded area the default cursor shows; elsewhere it is type 13, the
        // predefined move cursor.
        if (excludeArea != null && excludeArea.contains(event.getPoint()))
            setWindowCursor(Cursor.getDefaultCursor());
        else
            setWindowCursor(Cursor.getPredefinedCursor(13));
        // Runs after the cursor is chosen, so the inherited move handling happens in both cases.
        super.mouseMoved(event);
    }
}
