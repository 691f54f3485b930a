package com.lorromex.proxy;

import com.lorromex.FFmpegExporter;
import com.lorromex.common.OsUtil;

import java.io.File;

/**
 * Just a wrapper for FFmpegExporter for getting the right encoder file locations.
 */
class EncoderLocator extends FFmpegExporter {
    /**
     * The recorder.
     */
    final EncodeTask recorder;

    /**
     * Creates the exporter.
     */
    EncoderLocator(EncodeTask recorder, String outFile) {
        super(outFile);
        this.recorder = recorder;
    }

    /**
     * Gets the location of the encoder EXE.
     *
     * @return the encoder executable file
     */
    @Override
    protected File getEncoderFile() {
        // getFilePath is given "exe" here but "fs.exe" for the remux tool; on Windows ".exe" is
        // then appended to both results.
        String exe = recorder.manager.displayHelper.getFilePath("encoder", "exe", "encoder");
        if (OsUtil.isWindows()) {
            exe += ".exe";
        }
        // Made absolute so the file points to the same place however the working directory changes
        // later.
        return new File(exe).getAbsoluteFile();
    }

    /**
     * Gets the location of the remux EXE.
     * 
     * @return the remux executable file
     */
    @Override
    protected File getFaststartFile() {
        String fs = recorder.manager.displayHelper.getFilePath("encoder", "fs.exe", "encoder_remux");
        if (OsUtil.isWindows()) {
            fs += ".exe";
        }
        return new File(fs).getAbsoluteFile();
    }
}
