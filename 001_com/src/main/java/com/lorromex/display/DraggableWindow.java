/*
 * A window whose painting is done entirely by the owning DraggableFrame's paintWindow; update
 * forwards only while the window is showing.
 */
package com.lorromex.display;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;

class DraggableWindow extends Window {
    final DraggableFrame owner;

    DraggableWindow(DraggableFrame draggableFrame, Frame frame) {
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
