/*
 * Holds application-wide values as mutable public static fields: names, a timeout in seconds, a
 * default profile name, candidate ports, library jar download addresses, and a system description.
 */
package com.lorromex.common;

public class AppConstants {

  public static String homeUrl = "http://videorecorder.example";

  public static int timeoutSeconds = 300;
  public static String defaultProfile = "Default";
  /**
   * Built once at class load from four JVM properties, in the form "OS: name, Version: version,
   * Arch: arch, Java: version".
   */
  public static String systemInfo = "OS: " + System.getProperty("os.name")
      + ", Version: " + System.getProperty("os.version") + ", Arch: "
      + System.getProperty("os.arch") + ", Java: "
      + System.getProperty("java.version");

  public static String appName = "VideoRecorder";

  public static String screenshotAppName = "VideoRecorderScreenShot";
  /**
   * Five port numbers, kept in this order.
   */
  public static int[] ports = new int[] { 64321, 62345, 52345, 58765, 53456 };

  /**
   * Eight jar download addresses, all on one host.
   */
  public static String[] jarUrls = new String[] {
      "http://cf.videorecorder.example/jars/gdata-docs-3.0.jar",
      "http://cf.videorecorder.example/jars/google-collect-1.0-rc1-2012.jar",
      "http://cf.videorecorder.example/jars/gdata-core-1.0-1.42-aj9-2012.jar",
      "http://cf.videorecorder.example/jars/gdata-client-1.0-1.42-aj2-2012.jar",
      "http://cf.videorecorder.example/jars/gdata-media-1.0-1.42-aj3-2012.jar",
      "http://cf.videorecorder.example/jars/gdata-youtube-2.0-1.42-aj2-2012.jar",
      "http://cf.videorecorder.example/jars/javamail-1.3.2-2012.jar",
      "http://cf.videorecorder.example/jars/activation-1.0.2-2012.jar" };

}
