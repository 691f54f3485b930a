/*
 * Dialog owned by a frame whose paint and update both hand drawing to the enclosing draggable
 * frame's paintContent; update draws nothing while the dialog is not showing.
 */
package com.lorromex.display;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;

class DraggableFrame$1 extends Dialog
{
    final DraggableFrame this$0;

    DraggableFrame$1(DraggableFrame outer, Frame owner)
    {
        super(owner);
        this.this$0 = outer;
    }

    public void update(Graphics g)
    {
        if(this.isShowing())
        {
            this.this$0.paintContent(g);
        }

    }

    public void paint(Graphics g)
    {
        this.this$0.paintContent(g);
    }
}
