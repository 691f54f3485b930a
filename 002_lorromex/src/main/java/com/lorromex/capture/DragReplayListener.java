/*
 * An action listener that, whenever it fires, replays one stored mouse event through the
 * container's drag handler; the incoming action event itself is ignored.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

class DragReplayListener implements ActionListener{

    final MouseEvent event;
    final AnnotationPlayImageContainer container;

    DragReplayListener(AnnotationPlayImageContainer container, MouseEvent e) {
        this.container = container;
        this.event = e;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        this.container.mouseDragged(this.event);
    }

}
