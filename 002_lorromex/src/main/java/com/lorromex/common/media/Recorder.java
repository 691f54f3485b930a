/*
 * Declares a recorder that takes frames by data path, duration and image size with a status
 * listener, plus a settable output name and a finish call.
 */
package com.lorromex.common.media;

import com.lorromex.common.StatusListener;

import java.awt.Dimension;
import java.io.File;

public interface Recorder
{
	public void writeFrame(String pathTodata, long durationMs, Dimension sizeOfTheImage, StatusListener statusListener);
	public void finish();
	public void setOutputName(String path);
    public File getOutputFile();
}
