/*
 * ActionListener that runs the annotation container's undo each time it fires, ignoring the
 * event's details.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UndoAction implements ActionListener
{
    final AnnotationPlayImageContainer container;

    UndoAction(AnnotationPlayImageContainer container)
    {
        this.container = container;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        container.undo();
    }
}
