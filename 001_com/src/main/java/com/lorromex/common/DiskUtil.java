/*
 * Returns the free space, in megabytes, of the directory holding a file, or -1 when it can't be
 * found.
 */
package com.lorromex.common;

import java.io.File;
import java.lang.reflect.Method;

public class DiskUtil {

  public static long getFreeDiskSpace(File dir) {

    if (!dir.isDirectory()) {
      dir = dir.getParentFile();
    }

    long sizeMB = -1;

    Method freeSpace = null;
    try {
      // Found by reflection; if File has no getFreeSpace, the result is -1.
      freeSpace = File.class.getDeclaredMethod("getFreeSpace");
    } catch (NoSuchMethodException nsme) {
      Log.info("No getFreeSpace method on the file class so returning that we can't find free disk space.");
      return -1;
    }

    try {
      sizeMB = (Long) freeSpace.invoke(dir);
      // Integer division truncates, e.g. 5,767,168 bytes gives 5 MB.
      sizeMB /= (1024 * 1024);
    } catch (Exception err) {
      // A null parent directory also ends here, leaving -1.
      Log.error("Failed to get free space for: " + dir, err);
    }

    return sizeMB;

  }

}
