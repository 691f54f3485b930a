/*
 * Composite whose context is built from the bit mask; the color models and rendering hints are not
 * used.
 */
package com.lorromex;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

class MaskComposite implements Composite {
    final BitMask mask;

    MaskComposite(BitMask mask) {
        this.mask = mask;
	}

    @Override
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return new MaskedXorCompositeContext(this);
	}

}
