/*
 * Stores one static on/off flag for the whole process; setActive just forwards to setEnabled.
 */
package com.lorromex.display;

/**
 * Holds a global on/off flag.
 */
public class ActionRegistry {
    private static boolean enabled;
    
    public static void setEnabled (boolean on) {
        enabled = on;
    }

    public static void setActive (boolean on) {
        setEnabled (on);
    }
}
