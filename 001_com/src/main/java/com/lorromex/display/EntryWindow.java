/*
 * Draggable frame whose cached drawing is delegated entirely to one display item, so the window's
 * content is whatever that item paints.
 */
package com.lorromex.display;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;

class EntryWindow extends DraggableFrame
{
    final DisplayItem button;
    final CaptureFrame display;
    
    EntryWindow(final CaptureFrame display, final Frame frame, final Point point, final FrameSkin frameSkin, final DisplayItem button) {
        super(frame, point, frameSkin);
        this.display = display;
        this.button = button;
    }
    
    @Override
    public void drawCached(final Graphics graphics) {
        this.button.paint(graphics);
    }
}
