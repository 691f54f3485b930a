package com.lorromex.common;

import java.io.File;
import java.lang.reflect.Method;

public class DiskSpace
{
    /**
     * This returns the free space for the passed in path if we are on java6+ otherwise it will
     * return -1 to indicate that we can't determine the free disk space. The path can be a file or a folder.
     *
     * @param path the path for which we want to know the free space.
     * @return the size in mb that we have free.
     */
    public static long getFreeSpaceMb(File path)
    {
        // For a file, the free space of its parent folder is measured.
        final File parent = path.isDirectory() ? path : path.getParentFile();

        // this is java6 only so we have to reflect to get it.
        final Method method;
        try
        {
            final Class<File> fileClass = File.class;
            // Looked up by reflection so this still runs on runtimes whose File class lacks
            // getFreeSpace. In that case it returns -1.
            method = fileClass.getDeclaredMethod("getFreeSpace");
        }
        catch(NoSuchMethodException e)
        {
            Logger.info((Object) "No getFreeSpace method on the file class so returning that we can't find free disk space.");
            return -1;
        }

        try
        {
            // Converts bytes to whole megabytes by integer division, so any fraction is dropped.
            return ((Long)method.invoke(parent)) / (1024 * 1024);
        }
        catch(Exception e)
        {
            Logger.error("Failed to get free space for: " + parent, e );
        }
        return -1;
    }
}
