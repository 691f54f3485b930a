/*
 * Adapts a CompositeSettings object to AWT's Composite interface. Each context it creates is a
 * DelegatingCompositeContext bound to this composite, and the color models and hints passed in are
 * not used.
 */
package com.lorromex;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

class DelegatingComposite implements Composite {
    final CompositeSettings delegate;

    DelegatingComposite(CompositeSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel,
                                          RenderingHints hints) {
        return new DelegatingCompositeContext(this);
    }
}
