/*
 * Answers platform questions from the os.name, os.arch, os.version and java.version system
 * properties, read once when the class loads; name and arch are lowercased, so every check
 * compares against lowercase text.
 */
package com.lorromex.common;

public class OsUtil {

  private static String osArch = System.getProperty("os.arch").toLowerCase();
  private static String osName = System.getProperty("os.name").toLowerCase();

  private static String osVersion = System.getProperty("os.version");

  private static boolean windows = osName.contains("win");
  private static boolean macOsX = osName.startsWith("mac os x");
  private static boolean otherOs = !windows && !macOsX;
  private static boolean java17 = System.getProperty("java.version").startsWith(
      "1.7");

  public static boolean isJava17() {
    return java17;
  }

  public static boolean isWindows() {
    return windows;
  }

  public static boolean isMacOsX() {
    return macOsX;
  }

  /**
   * True only for a major version of exactly 10 with a minor of 5 or more, e.g. "10.6.8" gives 10
   * and 6; a one-part or non-numeric version gives false.
   */
  public static boolean isMacOsXTenFiveOrLater() {
    if (!isMacOsX()) {
      return false;
    }
    String[] splits = getOsVersion().split("\\.");
    if (splits.length < 2) {
      return false;
    }
    try {
      int major = Integer.valueOf(splits[0]);
      int minor = Integer.valueOf(splits[1]);
      return major == 10 && minor >= 5;
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
    }
    return false;
  }

  public static boolean isOtherOs() {
    return otherOs;
  }

  /**
   * Matches "i386" or anything starting with "x86", such as "x86_64".
   */
  public static boolean isX86() {
    return osArch.equals("i386") || osArch.startsWith("x86");
  }

  public static boolean is64Bit() {
    return osArch.contains("64");
  }

  public static boolean isPowerPc() {
    return osArch.equals("ppc");
  }

  public static String getOsVersion() {
    return osVersion;
  }

  /**
   * Mac is checked first ("macppc" only when the arch is exactly "ppc"), then Windows; any other
   * OS is "linux64" when the arch contains "64", else "linux".
   */
  public static String getPlatformName() {
    if (isMacOsX()) {
      return isPowerPc() ? "macppc" : "mac";
    }
    if (isWindows()) {
      return "win";
    }
    return is64Bit() ? "linux64" : "linux";
  }
}
