/*
 * Wraps a draggable frame around a single display item, painting the frame's content by asking
 * that item to draw itself onto the given graphics.
 */
package com.lorromex.display;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;

class ControlDraggableFrame extends DraggableFrame
{
	final DisplayItem control;
    final ControlHost host;

	ControlDraggableFrame(ControlHost host, Frame owner, Point position, ImageSet background, DisplayItem control)
	{
		super(owner, position, background);
        this.host = host;
		this.control = control;
	}

	@Override
    public void paintContent(Graphics g)
	{
		this.control.draw(g);
	}
}
