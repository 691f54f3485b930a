package com.lorromex;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

// Custom composite used when drawing a cursor image.
class CursorComposite 
        implements Composite 
{
    
    final BitMask cursor;
    
    CursorComposite(BitMask cursor) 
    { 
        this.cursor = cursor; 
    }
    
    @Override
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel,
            RenderingHints hints) 
    {
        // A fresh context is made on each call; both color models and the hints are ignored.
        return new MaskCompositeContext(this);
    }
}
