/*
 * Adapts native capture functions to the TargetDataLine interface, so capture code can read
 * internal audio the way it reads a Java Sound line. The constructor loads the native library.
 * open starts native capture for the named device at the format's frame rate. start and stop
 * switch capture on and off and update a local running flag. read, flush, available and close pass
 * straight through to native code. Many other members throw UnsupportedOperationException, so
 * callers must keep to the supported subset.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class NativeAudioLine implements TargetDataLine
{

    private AudioFormat format;
    private boolean running;
    private String deviceName;

    public NativeAudioLine(String name, AudioFormat format)
    {
        this.format = format;
        this.deviceName = name;
        NativeAudio.loadLibrary();
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException
    {
        // The format and bufferSize arguments are ignored; the format given to the constructor is
        // always the one used.
        open();
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException
    {
        open();
    }

    @Override
    public void open() throws LineUnavailableException
    {
        // The frame rate is cast to int, so 44100.0 becomes 44100. A false result from native code
        // is reported as LineUnavailableException.
        if (!NativeAudio.openCapture((int) format.getFrameRate(), deviceName))
        {
            throw new LineUnavailableException();
        }
    }

    @Override
    public int read(byte[] b, int off, int len)
    {
        int read = NativeAudio.read(b, off, len);
        // A native result of -1 is turned into a RuntimeException, so this read never returns -1
        // to its caller.
        if (read == -1)
        {
            throw new RuntimeException("Failed to read from native audio.");
        }
        return read;
    }

    @Override
    public void drain()
    {

    }

    @Override
    public void flush()
    {
        NativeAudio.flushCapture();
    }

    @Override
    public void start()
    {
        // running only records calls to start and stop. isRunning never asks native code.
        running = true;
        NativeAudio.startCapture();
    }

    @Override
    public void stop()
    {
        running = false;
        NativeAudio.stopCapture();
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public boolean isActive()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public AudioFormat getFormat()
    {
        return format;
    }

    @Override
    public int getBufferSize()
    {
        // The buffer size and the available byte count both come from native code, not from the
        // format.
        return NativeAudio.getBufferSize();
    }

    @Override
    public int available()
    {
        return NativeAudio.getAvailableBytes();
    }

    @Override
    public int getFramePosition()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLongFramePosition()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getMicrosecondPosition()
    {
        // The native position is in milliseconds, so 250 ms becomes 250000 microseconds.
        return NativeAudio.getPositionMS() * 1000L;

    }

    @Override
    public float getLevel()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Line.Info getLineInfo()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close()
    {
        // Closes native capture. The line keeps no open state, and isOpen throws.
        NativeAudio.closeCapture();
    }

    @Override
    public boolean isOpen()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Control[] getControls()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isControlSupported(Control.Type control)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Control getControl(Control.Type control)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addLineListener(LineListener listener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeLineListener(LineListener listener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString()
    {
        return "Native Audio for mic: " + deviceName + " (rate: " + format.getSampleRate() + ")";
    }

}
