/*
 * Runs the capture lifecycle of start, pause, resume, finish and remove, over a list of Capture
 * records persisted in a SoundEffect store and an encoding TaskQueue fed with EncodeTask jobs.
 * Each capture's id, a millisecond timestamp, is also the session key for its reserved files, the
 * recorder's output and the encoder's input. Most public methods are synchronized on the manager,
 * and EncodeTask and EncodeListener lock the same object, so list and state changes don't
 * interleave. A capture is active from startCapture until cleanupRecording, and recorder is
 * non-null only while frames are actually being recorded.
 */
package com.lorromex.proxy;

import com.lorromex.Native;
import com.lorromex.InternalAudioFile;
import com.lorromex.ScreenCapturer;
import com.lorromex.CursorStore;
import com.lorromex.CursorTracker;
import com.lorromex.capture.AudioLineProvider;
import com.lorromex.capture.DefaultAudioSource;
import com.lorromex.capture.MicSetup;
import com.lorromex.capture.tasks.MicScanner;
import com.lorromex.common.DiskUtil;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.common.SoundEffect;
import com.lorromex.common.FileUtilsProvider;
import com.lorromex.common.TaskQueue;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.proxy.Capture.CaptureError;
import com.lorromex.proxy.Capture.CaptureState;
import com.lorromex.proxy.Capture.CaptureType;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.TargetDataLine;

public class CaptureManager {
	
	/**
	 * Runs EncodeTask jobs; its size is used to number newly queued captures.
	 */
	private TaskQueue encodeQueue;
	
	/**
	 * Created lazily by getAudioProvider; cleanupRecording closes mic lines through it.
	 */
	private AudioLineProvider audioSourceProvider;
	/**
	 * The capture being recorded or paused, or null when there is none; set by startCapture and
	 * cleared by cleanupRecording.
	 */
	Capture activeCapture;
	FileUtils fileStore = FileUtilsProvider.get();
	FrameDisplayProperties displayHelper;
	/**
	 * pauseCapture nulls this, so a null recorder with a non-null activeCapture means the capture
	 * is paused.
	 */
	ScreenCapturer recorder;
	/**
	 * Handed to each new ScreenCapturer; startCapture resets it to zero.
	 */
	long elapsedMillis;
	MicSetup micSetup;
	/**
	 * Open input line of the active capture, or null for video captures or when no device was
	 * given.
	 */
	private TargetDataLine micLine;
	/**
	 * Audio devices found by getCaptures through CaptureScanListener; null until the first call.
	 */
	List captures;
	/**
	 * Holds the capture list under the key capturesList.
	 */
	private SoundEffect settingsStore;
	
	public CaptureManager() {
		fileStore.initialize();
		displayHelper = new FrameDisplayProperties();
		encodeQueue = new TaskQueue("EncodingQueue");
		settingsStore = new SoundEffect(fileStore, "captures");
		// Holding the lock while loading means an EncodeTask queued below, if run on another
		// thread, waits at its own synchronized block until all states are settled.
		synchronized(this) {
			Log.info("Loading captures");
			Capture capture;
			for (Iterator itr = getCaptureList().iterator(); itr.hasNext();) {
				capture = (Capture) itr.next();
				// Reserve every stored capture's session files, keyed by id.
				FileUtils.reserve(String.valueOf(capture.getId()), fileStore);
				// A recording cannot go on after a restart, so every Recording state becomes
				// RecordingIncomplete; EncodingQueued, Encoding and EncodingError all start with
				// Encoding and are queued again, while Encoded does not match.
				if (capture.getCaptureState().name().startsWith("Recording")) {
					capture.setCaptureState(CaptureState.RecordingIncomplete);
				} else if (capture.getCaptureState().name().startsWith("Encoding")) {
					queueEncoding(capture);
				} 
			}
			// Finished captures are dropped in a second pass, after the first pass has reserved
			// their ids.
			for (Iterator itr = getCaptureList().iterator(); itr.hasNext();) {
				Capture c = (Capture) itr.next();
				if (c.getCaptureState() == CaptureState.Encoded) {
					itr.remove();
				} 
			}
			saveCaptures();
		}
	}
	
	/**
	 * Estimate the number of minutes that can be recorded based on the capture type and file storages.
	 * 
	 * @param captureType
	 *            The capture type.
	 * @param outputPath
	 *            The output file path.
	 * @return The estimated number of minutes you can record.
	 */
	public int estimateRecordMinutes(CaptureType captureType, File outputPath, EncodeOptions options) {
		// Example: with 10100 MB free in the temp store and 10150 MB on the output disk,
		// subtracting 100 leaves 10000 and 10050.
		long tmpFree = fileStore.getFreeSpaceMb();
		long outputFree = DiskUtil.getFreeDiskSpace(outputPath);
		tmpFree -= 100;
		outputFree -= 100;
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Log.info("Screen size: " + dim.width + "x" + dim.height);
		Log.info("Tmp and Output size. (tmp: " + tmpFree + "MB out:" + outputFree + "MB)");
		
		float encodeAudioMbMin = 0.5f;
		float encodeVideoMbMin = 3.5f;		
		// Raw video grows with pixel count: 1920x1080 gives 2.0736 times 46, about 95.4 MB per
		// minute.
		float rawVideoMbMin = (dim.width * dim.height) / 1000000.0f * 46.0f;
		float rawMouseMb = 2.0f;
		float rawAudioMb = 5.2f;
		Log.info("Raw Video MB Per Min: " + rawVideoMbMin);
		
		float rawMbMin = 0.0f;
		float encodeMbMin = 0.0f;
		switch (captureType) {
		case audio:
			rawMbMin = rawAudioMb;
			encodeMbMin = encodeAudioMbMin;
			break;
		case video:			
			rawMbMin = rawVideoMbMin + rawMouseMb;
			encodeMbMin = encodeVideoMbMin;
			break;
		case audiovideo:
			rawMbMin = rawVideoMbMin + rawMouseMb + rawAudioMb;
			encodeMbMin = encodeVideoMbMin + encodeAudioMbMin;
			break;
		}
		Log.info("Raw MB Per Min: " + rawMbMin);
		Log.info("Encode MB Per Min: " + encodeMbMin);
		
		int totalMbs = 0;
		// Equal free space in whole 100 MB units is taken as one shared drive. Continuing the
		// example, 10000/100 and 10050/100 are both 100, so an audiovideo capture at 1920x1080
		// needs 102.59 raw plus 4.0 encoded MB per minute, and 10000 divided by 106.59 gives 93.
		if (tmpFree / 100 == outputFree / 100) {
			Log.info("Tmp and Output on same drive so taking combined.");
			totalMbs = (int) (tmpFree / (rawMbMin + encodeMbMin));
		} else {
			// On separate drives each disk limits its own stage, and the smaller number of minutes
			// wins.
			int rawMins = (int) (tmpFree / rawMbMin);
			int encodeMins = (int) (outputFree / encodeMbMin);
			Log.info("Tmp and Output on different drive. (tmp: " + rawMins + "m out:" + encodeMins + "m)");
			totalMbs = Math.min(rawMins, encodeMins);
		}
		// Rounds down to whole tens, so 93 becomes 90.
		int minutes = (totalMbs / 10) * 10;
		return minutes;
	}
	
	public synchronized List getCaptures() {
		// After the first call the cached device list is returned without scanning again.
		if (this.captures != null) {
			return captures;
		}

		// Assigned before the scan because CaptureScanListener.report appends AudioDevice entries
		// to this field while MicScanner runs on this thread.
		this.captures = new ArrayList();
		new MicScanner(new CaptureScanListener(this)).run();
		return captures;
	}
	
	/**
	 * Show the audio input device control.
	 * 
	 * @param audioDevice
	 *            The audio device to show the input control feedback for.
	 */
	public synchronized void showAudioInputControl(final AudioDevice audioDevice) {
		// Any open setup window is closed before a new one is prepared.
		if (micSetup != null) {
			closeMicSetup();
		}
		
		final String sectionName = "openAudioInputControl";
		Image icon = displayHelper.getImage(sectionName, "icon");
		String adjustButton = displayHelper.getString(sectionName, "button.adjust");
		String[] levelDescriptions = new String[] { displayHelper.getString(sectionName, "level.desc.start"),
				displayHelper.getString(sectionName, "level.desc.adjusting"),
				displayHelper.getString(sectionName, "level.desc.done"),
				displayHelper.getString(sectionName, "level.desc.toolow"),
				displayHelper.getString(sectionName, "level.desc.toohigh") };
		String[] testButtons = new String[]{
			displayHelper.getString(sectionName, "button.test.rec"),
			displayHelper.getString(sectionName, "button.test.play"),
			displayHelper.getString(sectionName, "button.test.stop")
		};
		String[] testDescriptions = new String[]{
			displayHelper.getString(sectionName, "test.desc.start"),
			displayHelper.getString(sectionName, "test.desc.recording"),
			displayHelper.getString(sectionName, "test.desc.playing")
		};
		// The window is built later on the AWT event thread, not under this lock.
		EventQueue.invokeLater(new MicSetupRunnable(this, icon, audioDevice, adjustButton, testButtons, levelDescriptions, testDescriptions));
	}
	
	/**
	 * Closes previously opened micSetup window.
	 */
	public synchronized void closeMicSetup() {
		if (micSetup == null) {
			return;
		}
		micSetup.close();
		micSetup = null;
	}

	/**
	 * Start a new capture.
	 * 
	 * @param captureType
	 *            The type of capture to start.
	 * @param outputFile
	 *            The path of the file where the capture is to be saved.
	 * @param audioDevice
	 *            The audio device to record from, or null to record no audio.
	 * @param options
	 *            The encoding options.
	 * @return The new capture data.
	 */
	public synchronized Capture startCapture(CaptureType captureType, File outputFile, AudioDevice audioDevice, EncodeOptions options) {
		// The start time in milliseconds becomes both the capture id and its session key.
		long timeId = System.currentTimeMillis();
		
		FileUtils.reserve(String.valueOf(timeId), fileStore);
		
		Capture capture = new Capture(timeId, outputFile.getPath(), captureType, CaptureState.Recording, options);
		micLine = null;
		// Audio is opened only for audio or audiovideo captures that name a device; a failure
		// throws before the capture is made active or added to the list.
		if (audioDevice != null && captureType != CaptureType.video) {
			micLine = getAudioProvider().openLine(audioDevice.getName());
			if (micLine == null) {
				throw new FailedToOpenAudioDevice();
			}
		}
		activeCapture = capture;
		elapsedMillis = 0L;
		// Added to the stored list before recording starts, so a failed start still leaves an
		// entry marked RecordingError.
		getCaptureList().add(capture);
		try {
			startRecording();
		} catch (RuntimeException e) {
			Log.error("Failed while trying to start capture.", e);
			activeCapture.setCaptureState(CaptureState.RecordingError);
			// determineCaptureError reads the recorder's audio failure flag, so it must run before
			// cleanupRecording nulls the recorder.
			determineCaptureError(activeCapture);
			cleanupRecording();
			throw e;
		}
		saveCaptures();
		return capture;
	}

	/**
	 * Finishes a particular capture and queues it for encoding.
	 * 
	 * @param capture proxy of active capture to be stopped..
	 * @param newOutput new output path or null to leave the same.
	 */
	public synchronized void finishCapture(Capture capture, File newOutput) {
		// Only the active capture has a recorder and mic line to release; any other capture goes
		// straight to queueing.
		if (activeCapture != null && capture.getId() == activeCapture.getId()) {
			pauseCapture();
			cleanupRecording();
		}
		if (newOutput != null) {
			capture.setOutputPath(newOutput.getPath());
		}
		// Skipped when already queued so one capture never gets a second EncodeTask from this
		// call.
		if (capture.getCaptureState() != CaptureState.EncodingQueued) {
			queueEncoding(capture);
		}
		saveCaptures();
	}

	/**
	 * Pauses the current capture.
	 */
	public synchronized void pauseCapture() {
		// Already paused or never started, so there is nothing to stop.
		if (recorder == null) {
			return;
		}

		recorder.stop();
		recorder = null;
		activeCapture.setCaptureState(CaptureState.RecordingPaused);
		saveCaptures();
	}

	/**
	 * Resumes the current capture.
	 */
	public synchronized void resumeCapture() {
		if (recorder != null) {
			return;
		}
		try {
			// The state changes to Recording only after the recorder has started.
			startRecording();
			activeCapture.setCaptureState(CaptureState.Recording);
		} catch (RuntimeException e) {
			Log.error("Failed while trying to unpause capture.", e);
			activeCapture.setCaptureState(CaptureState.RecordingError);
			determineCaptureError(activeCapture);
			cleanupRecording();
			throw e;
		}

		saveCaptures();
	}

	/**
	 * Removes a given capture proxy.
	 * 
	 * @param capture
	 *            The capture to remove.
	 */
	public synchronized void removeCapture(Capture capture) {
		if (activeCapture != null && capture.getId() == activeCapture.getId()) {
			pauseCapture();
			cleanupRecording();
		}
		getCaptureList().remove(capture);
		saveCaptures();
		
		// The encoder may still be reading an Encoding capture's files, so it is only interrupted
		// here; EncodeTask deletes them once it finds the capture gone from the list. In any other
		// state the files go now, and a still-queued EncodeTask returns early because the capture
		// is no longer listed.
		FileUtils.release(String.valueOf(capture.getId()));
		if (capture.getCaptureState() == CaptureState.Encoding) {
			encodeQueue.interruptCurrent();
		} else {
			FileUtils.deleteFiles(String.valueOf(capture.getId()));
		}
	}

	/**
	 * Get the list of stored captures.
	 * 
	 * @return All of the captures.
	 */
	public synchronized List getCaptureList() {
		// The list lives in settingsStore and is returned live, so callers that add or remove
		// entries change what saveCaptures writes.
		ArrayList captures = (ArrayList) settingsStore.get("capturesList");
		if (captures == null) {
			captures = new ArrayList();
			settingsStore.put("capturesList", captures);
		}
		return captures;
	}

	/**
	 * Stops any current capture.
	 */
	public synchronized void stopCurrentCapture() {
		if (activeCapture == null) {
			return;
		}
		pauseCapture();
		cleanupRecording();
	}

	final void saveCaptures() {
		settingsStore.save(true);
	}

	private AudioLineProvider getAudioProvider() {
		// The default source is made on first use only.
		if (audioSourceProvider == null) {
			audioSourceProvider = new DefaultAudioSource();
		}
		return audioSourceProvider;
	}

	private void startRecording() {
		// Audio-only captures use a 2x2 dimension in place of the screen size.
		Dimension dim = activeCapture.getCaptureType() == CaptureType.audio ? new Dimension(2, 2) : Toolkit.getDefaultToolkit().getScreenSize();
		MarkerState markerState = new ScreenBounds(this, dim);
		PositionTracker posTracker = new PositionTracker(this);
		// The same key is used by FileUtils.reserve and deleteFiles and by the readers in
		// EncodeTask.
		String sessionKey = String.valueOf(activeCapture.getId());
		CursorTracker cursorTracker = new CursorTracker(sessionKey, dim, true);
		// Internal audio is stored only when a mic line is open; EncodeTask later checks
		// AudioFileReader.fileExists for this key to decide whether to read audio.
		InternalAudioFile internalAudioStore = micLine != null ? new InternalAudioFile(sessionKey, micLine.getFormat()) : null;
		CursorStore cursorStore = new CursorStore(sessionKey);
		Native.start(new String[0]);
		recorder = new ScreenCapturer(markerState, activeCapture.getEncodeOptions().getFramesPerSec(), true, micLine, 
				posTracker, elapsedMillis, cursorTracker, internalAudioStore, cursorStore);
		recorder.start();
	}
	
	private void cleanupRecording() {
		// Every caller has paused first, except a failed start, whose half-started recorder is
		// stopped here.
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		activeCapture = null;
		if (micLine != null) {
			// micLine is only set after getAudioProvider ran in startCapture, so
			// audioSourceProvider is non-null here.
			audioSourceProvider.closeLine(micLine);
			micLine = null;
		}
		Native.stopListner();
	}

	private void queueEncoding(Capture capture) {
		// Check for disk space so we dont kick off encoding
		if (isDiskNearlyFull(capture.getOutputFile())) {
			capture.setCaptureState(CaptureState.EncodingError);
			capture.setCaptureError(CaptureError.OUTPUT_DISK_FULL);
			return;
		}
		
		capture.setCaptureState(CaptureState.EncodingQueued);
		capture.setCaptureError(null);
		// Positions count from 1, so with two tasks already in the queue this capture gets 3.
		capture.setQueuePosition(encodeQueue.size() + 1);
		encodeQueue.add(new EncodeTask(this, capture));
	}
	
	final void determineCaptureError(Capture capture) {
		// Checks run in order: audio device failure, output disk, temp disk, then a test write in
		// the output folder. If the test write succeeds, none of the known causes fit and
		// EXCEPTION is recorded.
		if (recorder != null && recorder.hasAudioDeviceFailed()) {
			capture.setCaptureError(CaptureError.AUDIO_DEVICE_FAILED);
		} else {
			if (isDiskNearlyFull(capture.getOutputFile())) {
				capture.setCaptureError(CaptureError.OUTPUT_DISK_FULL);
			} else if (isDiskNearlyFull(fileStore.getTempDir())) {
				capture.setCaptureError(CaptureError.TEMP_DISK_FULL);
			} else {
				File outputFolder = capture.getOutputFile().getParentFile();
				File testFile = new File(outputFolder.getPath() + File.separator + ".testWrite");
				try {
					new FileOutputStream(testFile).close();
					testFile.delete();
					capture.setCaptureError(CaptureError.EXCEPTION);
				} catch (IOException e) {
					// The test file could not be created, so the output folder is taken as
					// unwritable.
					capture.setCaptureError(CaptureError.OUTPUT_UNWRITABLE);
				}
			}
		}
	}
	
	static public boolean isDiskNearlyFull(File file) {
		long freeMb = DiskUtil.getFreeDiskSpace(file);
		// Under 100 MB free counts as nearly full; a result of -1 or lower is reported as not
		// full.
		return freeMb > -1 && freeMb < 100;
	}
}
