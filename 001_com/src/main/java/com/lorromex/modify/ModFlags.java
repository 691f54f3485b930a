/*
 * Global rendering switches, both false by default, that ZoomRenderer reads on every zoom call.
 */
package com.lorromex.modify;

public class ModFlags {
    static boolean highQuality = false;
    static boolean forceNewBuffer = false;

    public static boolean getHighQuality() {
        return highQuality;
    }

    public static boolean getForceNewBuffer() {
        return forceNewBuffer;
    }

}
