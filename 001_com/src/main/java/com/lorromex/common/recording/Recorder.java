/*
 * Contract for a screen recorder: start it with a title, start time, size and progress listener,
 * stop it, and set or read its output file.
 */
package com.lorromex.common.recording;

import com.lorromex.common.ProgressListener;

import java.awt.Dimension;
import java.io.File;

/**
 * Represents a screen recorder.
 */
public interface Recorder {
    public void start(final String title, final long startTime, final Dimension size, final ProgressListener listener);
    public void stop();
    public void setOutputName(String filename);
    public File getOutputFile();
}
