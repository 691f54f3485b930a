package com.lorromex;

/**
 * Holder of the cursor image byte layouts that the native library reports by ordinal.
 */
public class MouseCursor {
    public enum ImgBytesType {
        /** AND mask bits followed by XOR mask bits (see CursorComposite). */
        monochrome,
        /** Mask bits followed by two bytes of 5-5-5 colour per pixel (see MaskComposite). */
        maskedColor,
        /** Colour bytes as delivered by the native library. */
        color
    }
}
