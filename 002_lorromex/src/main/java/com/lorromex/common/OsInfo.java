/*
 * Reads OS and Java system properties once at class load and answers platform questions from them.
 * Name and architecture are lowercased, so checks compare against lowercase text. An OS that is
 * neither Windows nor Mac OS X counts as other, and getPlatform maps the result to one of five
 * short names.
 */
package com.lorromex.common;

public class OsInfo {

    private static String arch = System.getProperty("os.arch").toLowerCase();
    private static String osName = System.getProperty("os.name").toLowerCase();
    private static String osVersion = System.getProperty("os.version");
    private static boolean windows = osName.contains("win");
    private static boolean mac = osName.startsWith("mac os x");
    private static boolean other = !windows && !mac;
    /**
     * isOldJava is true only for versions beginning 1.5 or 1.6.
     */
    private static boolean java17 = System.getProperty("java.version").startsWith("1.7");
    private static boolean java16 = System.getProperty("java.version").startsWith("1.6");
    private static boolean java15 = System.getProperty("java.version").startsWith("1.5");

    public static boolean isOldJava() {
        return java16 || java15;
    }

    public static boolean isWindows() {
        return windows;
    }

    public static boolean isMacOsX() {
        return mac;
    }

    public static boolean isMacOsX105OrLater() {
        if (!isMacOsX()) {
            return false;
        }

        // For example, 10.6.8 splits into 10 and 6 and gives true, while 11.0 gives false because
        // the major part must be exactly 10.
        String[] split = getOsVersion().split("\\.");

        if (split.length < 2) {
            return false;
        }

        try {
            int major = Integer.valueOf(split[0]);
            int minor = Integer.valueOf(split[1]);

            return major == 10 && minor >= 5;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isOther() {
        return other;
    }

    public static boolean isIntel() {
        return arch.equals("i386") || arch.startsWith("x86");
    }

    public static boolean is64Bit() {
        return arch.contains("64");
    }

    public static boolean isPpc() {
        return arch.equals("ppc");
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getPlatform() {
        if (isMacOsX()) {
            return isPpc() ? "macppc" : "mac";
        }

        if (isWindows()) {
            return "win";
        }

        // Any system that is neither Mac nor Windows is reported as Linux, and as 64-bit when the
        // arch contains 64, such as amd64.
        return is64Bit() ? "linux64" : "linux";
    }
}
