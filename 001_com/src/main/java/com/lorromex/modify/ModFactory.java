/*
 * Creates the base streams for a path. A provider, when set, takes over entirely; otherwise frame
 * info is read from the path and wrapped in a ModSource.
 */
package com.lorromex.modify;

import com.lorromex.CaptureStreams;
import com.lorromex.FrameReader;
import com.lorromex.FrameSetInfo;

public class ModFactory {
    private static ModProvider provider;

    public static CaptureStreams createMod(String path) {
        if (provider != null)
            return provider.provide(path);
        FrameSetInfo frames = FrameReader.readFrameInfo(path);
        return new ModSource(path, frames);
    }

}
