/*
 * AWT Composite around a BitMask; createContext ignores its arguments and returns a new
 * BitMaskCompositeContext for this composite.
 */
package com.lorromex;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

class BitMaskComposite implements Composite
{
	final BitMask delegate;
	
	BitMaskComposite(BitMask w)
	{
		delegate = w;
	}
	
	@Override
	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints)
	{
		return new BitMaskCompositeContext(this);
	}
}
