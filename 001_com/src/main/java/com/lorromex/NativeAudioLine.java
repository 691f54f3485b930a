/*
 * Adapts the static NativeAudio capture calls to the TargetDataLine interface for one named input
 * device. The constructor loads the native library before any other call. open starts capture at
 * the stored format's frame rate, start and stop toggle it, and read pulls bytes. Many interface
 * methods outside that path throw UnsupportedOperationException, so callers must avoid them.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class NativeAudioLine implements TargetDataLine {

	private String deviceName;
	private AudioFormat format;
	private boolean running;

	public NativeAudioLine(String deviceName, AudioFormat format) {
		this.format = format;
		this.deviceName = deviceName;
		NativeAudio.loadLibrary();
	}

	/**
	 * The format and buffer size passed here are ignored; the constructor's format and the device
	 * name decide the capture.
	 */
	@Override
	public void open(AudioFormat format, int bufferSize)
			throws LineUnavailableException {
		open();
	}

	@Override
	public void open(AudioFormat format) throws LineUnavailableException {
		open();
	}

	@Override
	public void open() throws LineUnavailableException {
		if (!NativeAudio.openCapture((int)format.getFrameRate(), deviceName)) {
			throw new LineUnavailableException();
		}
	}

	@Override
	public int read(byte[] bytes, int offset, int length) {
		int readBytes = NativeAudio.read(bytes, offset, length);
		// The native side reports failure as -1, which is turned into an exception rather than
		// returned as a count.
		if (readBytes == -1) {
			throw new RuntimeException("Failed to read from native audio.");
		}
		return readBytes;
	}

	@Override
	public void drain() {
	}

	@Override
	public void flush() {
		NativeAudio.flushCapture();
	}

	@Override
	public void start() {
		// This flag is tracked only here, so isRunning reports the last start or stop call rather
		// than asking the native side.
		running = true;
		NativeAudio.startCapture();
	}

	@Override
	public void stop() {
		running = false;
		NativeAudio.stopCapture();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isActive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public int getBufferSize() {
		return NativeAudio.getBufferSize();
	}

	@Override
	public int available() {
		return NativeAudio.getAvailableBytes();
	}

	@Override
	public int getFramePosition() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getLongFramePosition() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getMicrosecondPosition() {
		// The position arrives in milliseconds, so 1500 ms becomes 1500000 microseconds and any
		// finer resolution is lost.
		return NativeAudio.getPositionMS() * 1000L;
	}

	@Override
	public float getLevel() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Line.Info getLineInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() {
		NativeAudio.closeCapture();
	}

	@Override
	public boolean isOpen() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Control[] getControls() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addLineListener(LineListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeLineListener(LineListener listener) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toString() {
		return "Native Audio for mic: " + deviceName + " (rate: " + format.getSampleRate() + ")";
	}

}
