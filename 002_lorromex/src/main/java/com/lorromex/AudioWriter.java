/*
 * Passes audio bytes from the calling thread to a background writer thread through a bounded
 * buffer. The constructor creates the buffer, the file writer and the writer thread, which it
 * starts and hands this object. write queues each chunk as an AudioChunk; close queues a null
 * entry, which its log calls the finish token, and then waits on the writer thread.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.ThreadUtil;

import javax.sound.sampled.AudioFormat;

public class AudioWriter implements AudioSink {
    BoundedBuffer buffer;
    AudioFileWriter writer;
    AudioWriterThread writerThread;

    public AudioWriter(final String fileName, final AudioFormat format) {
        this.buffer = new BoundedBuffer(10000);
        this.writer = new AudioFileWriter(fileName, format);
        (this.writerThread = new AudioWriterThread(this)).start();
    }

    public void write(final byte[] bytes, final int numBytes) {
        try {
            this.buffer.put(new AudioChunk(bytes, numBytes));
            // 9990 is ten below the 10000 capacity given in the constructor.
            if (this.buffer.size() >= 9990) {
                Logger.info("WARNING!!! audio buffer maxed out!: " + this.buffer.size());
            }
        }
        catch (InterruptedException ex) {
            throw new RuntimeException("Inturrupted while trying to add audio to buffer.", ex);
        }
    }

    public void close() {
        try {
            this.buffer.put(null);
            Logger.info("Added token to finish audio writes.");
        }
        catch (InterruptedException ex) {
            throw new RuntimeException("Inturrupted while add finished token to audio to buffer.", ex);
        }
        ThreadUtil.waitFor(this.writerThread, "Audio writer thread.");
    }

}
