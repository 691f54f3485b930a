/*
 * A dialog whose painting is done entirely by the owning DraggableFrame's paintWindow; update
 * forwards only while the dialog is showing.
 */
package com.lorromex.display;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;

class DraggableDialog extends Dialog {
    final DraggableFrame owner;

    DraggableDialog(DraggableFrame draggableFrame, Frame frame) {
        super(frame);
        this.owner = draggableFrame;
    }

    @Override
    public void update(Graphics g) {
        if (isShowing()) {
            owner.paintWindow(g);
        }
    }

    @Override
    public void paint(Graphics g) {
        owner.paintWindow(g);
    }

}
