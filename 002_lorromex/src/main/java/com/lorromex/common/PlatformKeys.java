package com.lorromex.common;

//Utility to convert platform keys in a string
public class PlatformKeys {
    public static String platformLabel(String key) {
        // mac and windows have different default labels, swap them out
        return OsInfo.isWindows() ? key : key.replace("ALT", "OPTION").replace("CTRL", "⌘");
    }

    public static String resolvePlatformKeys(String key) {
        // Placeholders become the Mac symbols only on Mac OS X; everywhere else they stay CTRL and
        // ALT.
        return key.replace("PLATFORM_CTRL", OsInfo.isMacOsX() ? "\u2318" : "CTRL")
                .replace("PLATFORM_ALT", OsInfo.isMacOsX() ? "OPTION" : "ALT");
    }
}
