package com.lorromex.common;

/**
 * True when running on Windows and the OS version starts with "5".
 */
public class Java5Check extends OsInfo
{
    public static boolean isJava5()
    {
        // Checks only that the OS is Windows and its version string starts with "5".
        return isWindows() && getOsVersion().startsWith("5");
    }
}
