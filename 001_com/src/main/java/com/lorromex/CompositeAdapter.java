/*
 * Wraps composite settings as an AWT Composite, and each createContext call ignores the color
 * models and hints and builds a new context from this adapter.
 */
package com.lorromex;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

class CompositeAdapter implements Composite {
   final CompositeSettings settings;

   CompositeAdapter(CompositeSettings settings) {
      this.settings = settings;
   }

   public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
      return new CompositeContextImpl(this);
   }
}
