/*
 * Appends a clear entry and then an end entry to the current mark's annotation list. It then flags
 * the draw positions as changed and runs the completion callback.
 */
package com.lorromex.capture;

import com.lorromex.Annotation;

import java.util.List;

class AnnotationAppendTask implements Runnable {
    final AnnotationPlayImageContainer container;
    final Runnable onDone;

    AnnotationAppendTask(AnnotationPlayImageContainer containerref, Runnable doneHandler) {
        container = containerref;
        onDone = doneHandler;
    }

    @Override
    public void run() {
        ((List) container.currentMark().obj).add(Annotation.ofClear());
        ((List) container.currentMark().obj).add(Annotation.ofEnd());
        container.m_drawPositions.markChanged();
        // The callback runs only after both entries are in the list and the change flag is set.
        onDone.run();
    }
}
