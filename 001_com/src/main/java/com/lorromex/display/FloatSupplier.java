/*
 * Supplies a single float value to whichever code asks for it.
 */
package com.lorromex.display;

public interface FloatSupplier
{
    float getFloat();
}
