/*
 * Action listener that does no work on the event itself. Instead it queues a DeferredActionTask on
 * the AWT event queue, so the task runs after the current event has been handled.
 */
package com.lorromex.capture;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeferredActionListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    DeferredActionListener(AnnotationPlayImageContainer annotationPlayImageContainer) {
        container = annotationPlayImageContainer;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        EventQueue.invokeLater(new DeferredActionTask(this));
    }
}
