/*
 * Supplies FFmpegEncoder with its executable: the path from the encoder/exe display property, or
 * encoder by default, with .exe added on Windows, made absolute against the working directory.
 */
package com.lorromex.proxy;

import com.lorromex.FFmpegEncoder;
import com.lorromex.common.OsInfo;

import java.io.File;

class EncoderProcess extends FFmpegEncoder {

    final EncodeTask task;

    EncoderProcess(EncodeTask task, String extension) {
        super(extension);
        this.task = task;
    }

    @Override
    protected File getEncoderFile() {
        String path = task.owner.displayManager.getStringOrDefault("encoder", "exe", "encoder");
        if(OsInfo.isWindows()) path += ".exe";
        return new File(path).getAbsoluteFile();
    }
}
