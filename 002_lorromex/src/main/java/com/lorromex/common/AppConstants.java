/*
 * Holds application-wide settings as public static fields that any code can read or reassign at
 * run time. systemInfo is built once, when the class loads, from the operating system and Java
 * system properties.
 */
package com.lorromex.common;

public class AppConstants {

    public static String siteUrl = "http://site.example";
    public static int timeout = 15;
    /**
     * Five minutes expressed in seconds: 5 * 60 = 300.
     */
    public static int maxCaptureSec = 5 * 60;
    public static String defaultName = "Default";
    public static String systemInfo = "OS: " + System.getProperty("os.name") + ", Version: " + System.getProperty("os.version") + ", Arch: " + System.getProperty("os.arch") + ", Java: " + System.getProperty("java.version");

    public static String appName = "LorroMex";
    public static String screenshotName = "LorroMexScreenShot";

    public static int[] keys = new int[]{64321, 62345, 52345, 58765, 53456};
    /**
     * Locations of the jar files, all on the same host.
     */
    public static String[] jarUrls = new String[]{
            "http://cdn.site.example/jars/gdata-docs-3.0.jar",
            "http://cdn.site.example/jars/google-collect-1.0-rc1-2012.jar",
            "http://cdn.site.example/jars/gdata-core-1.0-1.42-aj9-2012.jar",
            "http://cdn.site.example/jars/gdata-client-1.0-1.42-aj2-2012.jar",
            "http://cdn.site.example/jars/gdata-media-1.0-1.42-aj3-2012.jar",
            "http://cdn.site.example/jars/gdata-youtube-2.0-1.42-aj2-2012.jar",
            "http://cdn.site.example/jars/javamail-1.3.2-2012.jar",
            "http://cdn.site.example/jars/activation-1.0.2-2012.jar",
    };

}
