/*
 * Plain holder pairing a font with a width and height.
 */
package com.lorromex.display;

import java.awt.Font;

class FontSpec {
    Font font;
    int width;
    int height;
}
