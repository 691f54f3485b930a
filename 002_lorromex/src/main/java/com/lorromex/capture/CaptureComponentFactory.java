package com.lorromex.capture;

import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;

/**
 * Builds the recording task and the start and stop actions for a capture applet.
 */
public interface CaptureComponentFactory {

	public RecordingTask createTask(CaptureApplet applet, Dimension maxSize,
			String captureId);

	public Runnable createStartRunnable(CaptureApplet applet,
			String selectedAudioDevice, TempDirectory tempDirectory, String cacheDir);

	public Runnable createStopRunnable(CaptureApplet applet, String selectedAudioDevice, TempDirectory tempDirectory, String cacheDir);
}
