/*
 * Holds the single application temporary directory, which can be set once. Getting it before it is
 * set throws; setting it again with the same path is ignored, and setting a different path throws.
 */
package com.lorromex.common;

public class AppTmpDir
{
    private static TempDirectory tmpDir;

    public static TempDirectory getTmpDir()
    {
        if (tmpDir == null)
        {
            throw new IllegalStateException("No App Tmp Dir Set Yet!");
        }
        return tmpDir;
    }


    public static void setTmpDir(TempDirectory d)
    {
        // Paths are compared with equals, so two TempDirectory objects with the same path count as
        // the same directory.
        if (tmpDir!=null&&!tmpDir.getDirectoryPath().equals(d.getDirectoryPath()))
        {
            throw new IllegalStateException("App Dir Already Set!");
        }
        else if (tmpDir!=null)
        {
            return;
        }
        tmpDir=d;
        Logger.debug(tmpDir.getDirectoryPath());
        Logger.debug((Object) ("App Tmp Dir Set: "+tmpDir.getDirectoryPath()));
    }
}
