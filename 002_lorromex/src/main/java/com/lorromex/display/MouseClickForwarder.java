/*
 * Reacts only to mouse presses, queuing a MouseClickTask with the press point to run later on the
 * AWT event dispatch thread; the button is ignored.
 */
package com.lorromex.display;

import com.lorromex.MouseListener.Button;
import com.lorromex.NoOpMouseListener;

import java.awt.EventQueue;
import java.awt.Point;

class MouseClickForwarder extends NoOpMouseListener {

    final MenuActivator target;

    MouseClickForwarder(MenuActivator a) {
        super();
        this.target = a;
    }

    @Override
    public void onMousePressed(Point point, Button button) {
        EventQueue.invokeLater(new MouseClickTask(this, point));
    }

}
