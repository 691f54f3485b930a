/*
 * Parsed transition arguments, with black as the color unless a fourth field is given.
 */
package com.lorromex.modify;

import java.awt.Color;

public class TransitionSpec
{
    long startMs;
    long endMs;
    String type;
    Color color = Color.BLACK;
}
