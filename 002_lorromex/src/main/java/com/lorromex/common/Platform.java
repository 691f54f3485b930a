package com.lorromex.common;

/**
 * Window-system quirks that the display code works around.
 */
public class Platform {

    /**
     * Whether a window restored from the iconified state is reshown after a short delay: the X11
     * window managers of the other platforms finish the restore after the state event.
     */
    public static boolean requiresDelayedRestore() {
        return OsInfo.isOther();
    }
}
