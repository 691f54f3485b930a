/*
 * A Swing text View that takes up no space and draws nothing. Its preferred span is zero on every
 * axis, it maps no model position to a shape, and it maps any point to model offset 0; it keeps
 * the FormViewFactory that created it.
 */
package com.lorromex.common;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * An implementation of View that does nothing.
 */
class NullView extends View {
    final FormViewFactory owner;

    NullView(FormViewFactory viewFactory, Element elem) {
        super(elem);
        owner = viewFactory;
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        return null;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        return 0;
    }
}
