/*
 * Re-delivers one stored mouse event to the container's mouseDragged each time an action fires, so
 * drag handling repeats without new mouse movement.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

class DragRepeatListener implements ActionListener {
    final MouseEvent event;
    final AnnotationPlayImageContainer container;

    DragRepeatListener(AnnotationPlayImageContainer annotationplayimagecontainer, MouseEvent mouseevent) {
        container = annotationplayimagecontainer;
        event = mouseevent;
    }

    public void actionPerformed(ActionEvent actionevent) {
        container.mouseDragged(event);
    }
}
