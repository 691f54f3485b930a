/*
 * Image filter that makes pixels of one color fully transparent. Alpha is forced to opaque before
 * comparing, and only a match has its alpha byte cleared.
 */
package com.lorromex.common;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

final class ColorTransparencyFilter extends RGBImageFilter {
    public int rgb;
    final Color color;


    ColorTransparencyFilter(Color color) {
        this.color = color;
        rgb = color.getRGB() | 0xFF000000;
    }

    public final int filterRGB(int x, int y, int rgb1) {
        return (rgb1 | 0xFF000000) == rgb ? (rgb1 & 0xFFFFFF) : rgb1;
    }
}
