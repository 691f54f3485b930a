/*
 * Runnable that registers one shared AnnotationKeyAdapter as key listener on the annotation
 * container and on its parent, so key presses are heard on both.
 */
package com.lorromex.capture;

class DeferredInit implements Runnable
{
    final AnnotationPlayImageContainer container;

    DeferredInit(AnnotationPlayImageContainer container)
    {
        this.container = container;
    }

    public void run()
    {
        AnnotationKeyAdapter annotationkeyadapter = new AnnotationKeyAdapter(this);
        container.addKeyListener(annotationkeyadapter);
        container.getParent().addKeyListener(annotationkeyadapter);
    }
}
