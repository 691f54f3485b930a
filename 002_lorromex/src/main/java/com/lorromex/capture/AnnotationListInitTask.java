/*
 * Appends a clear annotation and then an end annotation to the list held by the container's
 * current mark, saves the container's draw positions, and only then runs the completion callback.
 */
package com.lorromex.capture;

import com.lorromex.Annotation;

import java.util.List;

class AnnotationListInitTask implements Runnable {
    final AnnotationPlayImageContainer container;
    final Runnable onDone;
    AnnotationListInitTask(AnnotationPlayImageContainer container, Runnable onDone) {
        this.container = container;
        this.onDone = onDone;
    }
    
    @Override
    public void run() {
        ((List) container.getCurrentMark().obj).add(Annotation.ofClear());
        ((List) container.getCurrentMark().obj).add(Annotation.ofEnd());
        container.m_drawPositions.save();
        onDone.run();
    }
}
