package com.lorromex.modify;

import com.lorromex.common.FileUtils;

import java.io.File;

/*
 * For mods that look for a file named after the video with a "-z" suffix.
 */
public class SidecarFileSource extends BaseMod {

    @Override
    public boolean exists(String videoPath) {
        File f = sidecarFile(videoPath);

        return f.exists();
    }

    /**
     * The sidecar is the video path with "-z" appended, resolved through FileUtils.
     */
    public static File sidecarFile(String videoPath) {
        File f = FileUtils.resolve(videoPath + "-z");
        return f;
    }

}
