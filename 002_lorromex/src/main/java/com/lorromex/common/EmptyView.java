/*
 * Swing text view that occupies no space and paints nothing; it maps model positions to no shape
 * and maps every point back to offset 0, keeping the factory that created it in a field.
 */
package com.lorromex.common;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * An empty view that doesn't paint anything.
 */
class EmptyView extends View
{
    final FormViewFactory owner;

    EmptyView(FormViewFactory owner,  Element el)
    {
        super(el);

        this.owner = owner;
    }

    @Override
    public float getPreferredSpan(int axis)
    {
        // Zero on both axes, so layout gives the element no width or height.
        return 0.0f;
    }

    @Override
    public void paint(Graphics g, Shape s) {}

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b)
    {
        return null;
    }

    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias [] bias)
    {
        return 0;
    }
}
