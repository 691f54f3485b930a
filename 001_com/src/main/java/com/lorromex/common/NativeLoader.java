/*
 * Loads a native library from a file path after first copying the named classpath resource to that
 * path. If that fails, it tries up to five more paths made by appending .0 through .4. load drives
 * the retries, and tryLoad makes one extract-and-load attempt, turning any Throwable into false.
 * extractResource skips the copy when an existing file's length equals the resource stream's
 * available() count.
 */
package com.lorromex.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a bundled native library out of the resources and loads it,
 * retrying under numbered file names when loading fails.
 */
public class NativeLoader {
    public static boolean load(String res, String path) {
        if (tryLoad(res, path)) return true;
        // For a path lib.so the fallbacks are lib.so.0 up to lib.so.4, each extracted afresh, so a
        // failure at the first path does not stop a later one from loading.
        for (int pip = 0; pip < 5; pip++) {
            Log.print("Failed loading the first time so trying again.");
            if (tryLoad(res, path + "." + pip)) {
                Log.print("Loaded successfully.");
                return true;
            }
        }
        return false;
    }

    private static boolean tryLoad(String res, String path) {
        try {
            final File library = new File(path);
            extractResource(res, library);
            Log.print("Loading lib: " + library.getPath());
            System.load(library.getPath());
            return true;
        } catch (Throwable t) {
            Log.print("Failed to load library for mouse position.");
            t.printStackTrace();
            return false;
        }
    }

    private static void extractResource(String res, File output) throws IOException {
        InputStream in = NativeLoader.class.getResourceAsStream("/" + res);
        if (output.exists() && output.length() == in.available()) {
            Log.print("No need to write out: " + output.getPath());
        } else {
            Log.print("Copying to tmp dir: /" + res + " -> " + output.getPath());
            FileOutputStream out = new FileOutputStream(output);

            byte[] buf = new byte[1000];
            int read;
            // Copies in chunks of up to 1000 bytes until read reports no more data.
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            out.close();
        }
        in.close();
    }
}
