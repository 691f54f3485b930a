/*
 * Calls the container's refresh for every action it receives and ignores the event's details.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    RefreshActionListener(
            AnnotationPlayImageContainer annotationplayimagecontainer) {
        container = annotationplayimagecontainer;
    }

    public void actionPerformed(ActionEvent actionevent) {
        container.refresh();
    }
}
