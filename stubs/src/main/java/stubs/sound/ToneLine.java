// Stand-in for the data lines of a sound card (none here). The "device" runs on the wall clock
// while the line is started: Capture fills its buffer with a generated sine tone at that pace,
// Playback empties its buffer at that pace and drops the sound.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

abstract class ToneLine implements DataLine {

    private final DataLine.Info info;
    AudioFormat format = new AudioFormat(44100f, 16, 1, true, false);
    int bufferFrames;
    boolean open;
    boolean running;
    /**
     * Frames read by the program (Capture) or written by it (Playback).
     */
    long done;
    /**
     * Frames the device had passed at baseNanos; it moves on with the clock while running.
     */
    private long base;
    private long baseNanos;

    ToneLine(DataLine.Info info) {
        this.info = info;
    }

    /**
     * Frames the device has passed by now: captured, or played.
     */
    synchronized long passed() {
        if (!running) {
            return base;
        }
        return base + (long) ((System.nanoTime() - baseNanos) * (double) format.getFrameRate() / 1e9);
    }

    void rebase(long frames) {
        base = frames;
        baseNanos = System.nanoTime();
    }

    /**
     * Waits a little for the device clock; false if the wait was interrupted.
     */
    boolean waitForClock() {
        try {
            wait(5);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (!info.isFormatSupported(format) || format.getFrameRate() <= 0 || format.getFrameSize() <= 0) {
            throw new IllegalArgumentException("Format not supported: " + format);
        }
        this.format = format;
        // Half a second unless a size is asked.
        int frames = bufferSize > 0 ? bufferSize / format.getFrameSize() : (int) format.getFrameRate() / 2;
        bufferFrames = Math.max(frames, 1);
        done = 0;
        rebase(0);
        open = true;
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format);
    }

    @Override
    public synchronized void close() {
        stop();
        open = false;
        notifyAll();
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized void start() {
        if (open && !running) {
            rebase(base);
            running = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (running) {
            rebase(passed());
            running = false;
            notifyAll();
        }
    }

    /**
     * Drops what is buffered and not yet read or played.
     */
    @Override
    public synchronized void flush() {
        done = passed();
        notifyAll();
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferFrames * format.getFrameSize();
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        return passed();
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return (long) (passed() * 1e6 / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public DataLine.Info getLineInfo() {
        return info;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }

    /**
     * Capture line: a 440 Hz tone at half scale on every channel.
     */
    static class Capture extends ToneLine implements TargetDataLine {

        Capture(DataLine.Info info) {
            super(info);
        }

        /**
         * Frames captured and not yet read; on overrun the oldest are dropped.
         */
        private long buffered() {
            long passed = passed();
            done = Math.max(done, passed - bufferFrames);
            return passed - done;
        }

        @Override
        public synchronized int available() {
            return (int) buffered() * format.getFrameSize();
        }

        @Override
        public synchronized void drain() {
        }

        /**
         * Blocks until len bytes are read while started; once stopped, closed or flushed it gives
         * what is buffered.
         */
        @Override
        public synchronized int read(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            int wanted = len / frameSize;
            int got = 0;
            while (got < wanted && open) {
                int n = (int) Math.min(wanted - got, buffered());
                if (n == 0) {
                    if (!running || !waitForClock()) {
                        break;
                    }
                    continue;
                }
                for (int i = 0; i < n; i++, done++) {
                    tone(b, off + (got + i) * frameSize, done);
                }
                got += n;
            }
            return got * frameSize;
        }

        private void tone(byte[] b, int at, long frame) {
            double value = 0.5 * Math.cos(2 * Math.PI * 440 * frame / format.getFrameRate());
            int bits = format.getSampleSizeInBits();
            int sample = (int) (value * ((1 << (bits - 1)) - 1));
            if (format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
                sample += 1 << (bits - 1);
            }
            for (int c = 0; c < format.getChannels(); c++) {
                if (bits == 8) {
                    b[at++] = (byte) sample;
                } else if (format.isBigEndian()) {
                    b[at++] = (byte) (sample >> 8);
                    b[at++] = (byte) sample;
                } else {
                    b[at++] = (byte) sample;
                    b[at++] = (byte) (sample >> 8);
                }
            }
        }
    }

    /**
     * Playback line: written bytes wait in the buffer until the device clock passes them.
     */
    static class Playback extends ToneLine implements SourceDataLine {

        Playback(DataLine.Info info) {
            super(info);
        }

        /**
         * The device idles when it has played everything written.
         */
        @Override
        synchronized long passed() {
            long passed = super.passed();
            if (passed > done) {
                rebase(done);
                passed = done;
            }
            return passed;
        }

        @Override
        public synchronized int available() {
            return (int) (bufferFrames - (done - passed())) * format.getFrameSize();
        }

        @Override
        public synchronized void drain() {
            while (open && running && passed() < done && waitForClock()) {
            }
        }

        /**
         * Blocks until all of len is in the buffer while started; stopped, it fills what room there
         * is.
         */
        @Override
        public synchronized int write(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            int wanted = len / frameSize;
            int put = 0;
            while (put < wanted && open) {
                int n = (int) Math.min(wanted - put, bufferFrames - (done - passed()));
                if (n == 0) {
                    if (!running || !waitForClock()) {
                        break;
                    }
                    continue;
                }
                done += n;
                put += n;
            }
            return put * frameSize;
        }
    }
}
