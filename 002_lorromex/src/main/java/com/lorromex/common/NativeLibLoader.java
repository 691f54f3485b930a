package com.lorromex.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeLibLoader
{
    public static boolean loadLibrary(final String resourcePath, final String absLibPath)
    {
        if(tryLoad(resourcePath, absLibPath))
        {
            return true;
        }
        // If loading fails, up to five alternative file names (absLibPath.0 to absLibPath.4) are
        // tried. This helps when the first file can't be overwritten or loaded.
        for(int i = 0; i < 5; i++)
        {
            Logger.info((Object) "Failed loading the first time so trying again.");
            if(tryLoad(resourcePath, absLibPath + "." + i))
            {
                Logger.info((Object) "Loaded successfully.");
                return true;
            }
        }
        return false;
    }

    /**
     * Copy the lib from the classpath to the given path if it is different and then load it from there.
     */
    private static boolean tryLoad(final String resourcePath, final String absLibPath)
    {
        try
        {
            File absFile = new File(absLibPath);
            copyResourceIfChanged(resourcePath, absFile);
            Logger.info((Object) ("Loading lib: " + absFile.getPath()));
            System.load(absFile.getPath());
            return true;
        }
        catch(Throwable t)
        {
            Logger.info((Object) "Failed to load library for mouse position.");
            t.printStackTrace();
            return false; // we want to keep going even if this fails
        }
    }

    /**
     * Copies the resource at the specified absolute name, to the specified destination on the file system. If the file already exists and its
     * length is the same as the given resource it doesnt write anything. The resourcePath does not include the first forward slash for the absolute name.
     *
     * @param destinationFile the absolute path of where we need to copy this resource to on the file system.
     * @throws IOException Triggered if there is an error reading/writing the resource.
     */
    private static void copyResourceIfChanged(final String resourcePath, final File destinationFile) throws IOException
    {
        final InputStream inputStream = NativeLibLoader.class.getResourceAsStream("/" + resourcePath);
        // "Changed" is judged only by comparing the file length with available(), which is taken
        // as the resource's size. The stream is null if the resource is missing, and that failure
        // reaches tryLoad.
        if(destinationFile.exists() && destinationFile.length() == inputStream.available())
        {
            Logger.info((Object) ("No need to write out: " + destinationFile.getPath()));
        }
        else
        {
            Logger.info((Object) ("Copying to tmp dir: " + '/' + resourcePath + " -> " + destinationFile.getPath()));
            final FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
            final byte [] buffer = new byte [1000];
            int numRead = 0;
            while((numRead = inputStream.read(buffer)) > 0)
            {
                fileOutputStream.write(buffer, 0, numRead);
            }
            fileOutputStream.close();
        }
        inputStream.close();
    }
}
