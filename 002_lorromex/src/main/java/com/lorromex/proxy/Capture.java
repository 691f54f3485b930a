/*
 * Describes one capture, kept in a serialized list by CaptureManager. The persistent fields hold
 * the id, output path, type, state, encode options and recorded seconds. The transient ones hold
 * encode progress, queue position and the last error, which live only while the app runs.
 * CaptureManager, EncodeTask and the recording and encode listeners move the state through the
 * Recording and Encoding values and save the list after each change. Captures sort by id, which
 * startCapture takes from the clock, so sorting puts them in start order.
 */
package com.lorromex.proxy;

import com.lorromex.common.Logger;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class Capture implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private Long m_id;
    private String m_outputPath;
    private CaptureType m_captureType;
    private CaptureState m_captureState;
    private EncodeOptions m_encodeOptions;
    private int m_capturedSeconds = 0;

    //Runtime-only state, not serialized:
    private transient int encodeProgress = 0;
    /**
     * -1 means not in the encode queue; EncodeTask gives 0 to the capture being encoded and 1, 2,
     * and so on to those waiting.
     */
    private transient int queuePosition = -1;
    private transient CaptureError error = null;

    public Capture(long id, String outputPath, CaptureType captureType, CaptureState captureState, EncodeOptions encodeOptions) {
        this.m_id = id;
        this.m_outputPath = outputPath;
        this.m_captureType = captureType;
        this.m_captureState = captureState;
        this.m_encodeOptions = encodeOptions;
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

    public void setOutputPath(String outputPath) {
        this.m_outputPath = outputPath;
    }

    public CaptureState getCaptureState() {
        return m_captureState;
    }

    public void setCaptureState(CaptureState captureState) {
        Logger.debug("Setting capture state for id " + getId() + ": " + captureState);
        this.m_captureState = captureState;
    }

    public CaptureError getError() {
        return error;
    }

    public void setError(CaptureError error) {
        Logger.debug("Setting capture error for id " + getId() + ": " + error);
        this.error = error;
    }

    public int getCapturedSeconds() {
        return m_capturedSeconds;
    }

    public void setCapturedSeconds(int capturedSeconds) {
        this.m_capturedSeconds = capturedSeconds;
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

    /**
     * Transient fields come back with Java's default values rather than their initializers.
     * Without this reset a reloaded capture would show queue position 0, the value that marks the
     * one being encoded.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        queuePosition = -1;
    }

    @Override
    public int compareTo(Object that) {
        // Throws ClassCastException for anything that is not a Capture.
        int compareById =  this.compareById((Capture)that);
        return compareById;
    }

    public int compareById(Capture that) {
        return (this.m_id.compareTo(that.m_id));
    }

}
