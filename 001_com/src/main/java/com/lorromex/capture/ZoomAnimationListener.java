/*
 * Timer action that steps a zoom animation. On each tick it takes the next rectangle from the
 * container's zoomsToDo list, makes it the current zoom, records it as a zoom annotation and
 * paints at once. When the list is empty, it stops and drops the timer, clears the zoom
 * destination and runs the optional completion callback.
 */
package com.lorromex.capture;

import com.lorromex.Annotation;
import com.lorromex.common.MarkPositions;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class ZoomAnimationListener implements ActionListener {
    final Runnable onFinished;
    final AnnotationPlayImageContainer container;

    ZoomAnimationListener(AnnotationPlayImageContainer annotationPlayImageContainer,
            Runnable aftercomplete) {
        container = annotationPlayImageContainer;
        onFinished = aftercomplete;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (container.m_zoomsToDo.isEmpty()) {
            container.m_zoomTimer.stop();
            container.m_zoomTimer = null;
            // Clearing the destination lets arrow-key panning in KeyShortcutHandler work again.
            container.m_zoomDestination = null;
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        } else {
            // remove(0) takes the oldest entry, so the steps play in queue order.
            container.m_zoom = (Rectangle) ((MarkPositions.Mark) container.m_zoomsToDo.remove(0)).obj;
            ((List) container.currentMark().obj).add(Annotation.ofZoom(container.m_zoom));
            container.m_drawPositions.markChanged();
            container.paint(container.getGraphics());
            return;
        }
    }
}
