package com.lorromex.proxy;

import com.lorromex.common.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Stores information about a particular capture.
 */
public class Capture implements Serializable, Comparable {
	/**
	 * Instances are saved through the capture store, so changing persisted fields changes the
	 * stored form.
	 */
	private static final long serialVersionUID = 1L;
	private Long m_id;
	private String m_outputPath;
	private CaptureType m_captureType;
	private CaptureState m_captureState;
	private EncodeOptions m_encodeOptions;
	
	private int m_capturedSeconds = 0;
	/**
	 * Transient fields come back as their type defaults after loading, 0 for progress and null for
	 * the error, not the initializers shown here.
	 */
	private transient int encodeProgress = 0;
	/**
	 * -1 means not queued; 0 is set while encoding and 1 upward while waiting in the queue.
	 */
	private transient int queuePosition = -1;
	private transient CaptureError captureError = null;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		queuePosition = -1;
	}

	/**
	 * Construct a new proxy for a given capture.
	 * 
	 * @param id
	 *            A unique id for this capture.
	 * @param outputPath
	 *            The path to the output file.
	 * @param captureType
	 *            The type of capture for this capture.
	 * @param captureState
	 *            The capture state.
	 * @param encodeOptions
	 *            The encoding options to be used for this capture.
	 */
	public Capture(final long id, final String outputPath, final CaptureType captureType, final CaptureState captureState, final EncodeOptions encodeOptions) {
		m_id = id;
		m_outputPath = outputPath;
		m_captureType = captureType;
		m_captureState = captureState;
		m_encodeOptions = encodeOptions;
	}
	
	public long getId() {
		return m_id;
	}

	public CaptureType getCaptureType() {
		return m_captureType;
	}
	
	public EncodeOptions getEncodeOptions() {
		return m_encodeOptions;
	}

	public String getOutputPath() {
		return m_outputPath;
	}
	
	public File getOutputFile() {
		return new File(m_outputPath);
	}

	public void setOutputPath(String path) {
		m_outputPath = path;
	}

	public CaptureState getCaptureState() {
		return m_captureState;
	}

	public void setCaptureState(CaptureState captureState) {
		Log.info("Setting capture state for id " + this.getId() + ": " + captureState);
		m_captureState = captureState;
	}
	
	public CaptureError getCaptureError() {
		return captureError;
	}
	
	public void setCaptureError(CaptureError error) {
		Log.info("Setting capture error for id " + this.getId() + ": " + error);
		captureError = error;
	}

	public CaptureError getError() {
		return getCaptureError();
	}

	public void setError(CaptureError error) {
		setCaptureError(error);
	}

	public int getCapturedSeconds() {
		return m_capturedSeconds;
	}

	public void setCapturedSeconds(int capturedSeconds) {
		m_capturedSeconds = capturedSeconds;
	}

	public int getEncodeProgress() {
		return encodeProgress;
	}

	public void setEncodeProgress(int encodeProgress) {
		this.encodeProgress = encodeProgress;
	}

	public int getQueuePosition() {
		return queuePosition;
	}

	public void setQueuePosition(int queuePosition) {
		this.queuePosition = queuePosition;
	}

	public int compareById(Capture o) {
		// Throws NullPointerException if either id is null; the constructor always sets it from a
		// primitive.
		return m_id.compareTo(o.m_id);
	}
	
	/**
	 * Throws ClassCastException when given anything other than a Capture, and orders captures by
	 * id.
	 */
	public int compareTo(Object o) {
	    return compareById((Capture) o);
	  }

	/**
	 * Used by the capture proxy methods to indicate the current capture type.
	 */
	public enum CaptureType {
		/**
		 * Captures an audio only.
		 */
		audio,

		/**
		 * Captures video only.
		 */
		video,

		/**
		 * Captures both audio and video.
		 */
	    audiovideo;
	}

	/**
	 * Used by the capture proxy methods to indicate the current state of the capture.
	 */
	public enum CaptureState {
		/**
		 * Capture is in progress.
		 */
		Recording,
		
		/**
		 * Capture was in progress when shutdown.
		 */
		RecordingIncomplete,

		/**
		 * An error occured during recording.
		 */
		RecordingError,
		
		/**
		 * Capture is paused.
		 */
		RecordingPaused,

		/**
		 * Capture is being encoded.
		 */
		Encoding,
		
		/**
		 * Capture is queued for encoding.
		 */
		EncodingQueued,
		
		/**
		 * An error occured during encoding.
		 */
		EncodingError,
		
		/**
		 * Capture has been encoded.
		 */
		Encoded;
	}

	public enum CaptureError {
		AUDIO_DEVICE_FAILED, OUTPUT_UNWRITABLE, OUTPUT_DISK_FULL, TEMP_DISK_FULL, EXCEPTION;
	}
}
