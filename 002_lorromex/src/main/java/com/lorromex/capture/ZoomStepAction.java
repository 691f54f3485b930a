/*
 * Timer action that applies queued zoom steps one per firing. Each firing takes the next mark from
 * m_zoomsToDo, makes its rectangle the current zoom, adds a zoom annotation to the current mark,
 * saves and repaints. When the queue is empty, it stops and clears the timer and zoom destination,
 * then runs onComplete if one was given.
 */
package com.lorromex.capture;

import com.lorromex.Annotation;
import com.lorromex.common.MarkPositions;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class ZoomStepAction implements ActionListener
{
    final Runnable onComplete;

    final AnnotationPlayImageContainer container;

    ZoomStepAction(AnnotationPlayImageContainer container, Runnable onComplete)
    {
        this.container = container;
        this.onComplete = onComplete;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(container.m_zoomsToDo.isEmpty())
        {
            container.m_zoomTimer.stop();
            container.m_zoomTimer = null;
            container.m_zoomDestination = null;
            if(onComplete != null)
                onComplete.run();
        }
        else
        {
            container.m_zoom = (Rectangle)((MarkPositions.Mark)container.m_zoomsToDo.remove(0)).obj;
            ((List)container.getCurrentMark().obj).add(Annotation.ofZoom(container.m_zoom));
            container.m_drawPositions.save();
            container.paint(container.getGraphics());
        }
    }
}
