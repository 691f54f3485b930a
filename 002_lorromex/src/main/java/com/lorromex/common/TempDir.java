/*
 * Keeps the temporary directory path, always ending in the file separator, and defaults to
 * java.io.tmpdir on the first get.
 */
package com.lorromex.common;

import java.io.File;

public class TempDir {
    private static String path;

    public static void setPath(String p) {
        path = p;
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
    }

    public static String getPath() {
        if (path == null) {
            setPath(System.getProperty("java.io.tmpdir"));
        }
        return path;
    }
}
