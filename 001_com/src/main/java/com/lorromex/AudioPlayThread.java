/*
 * Plays an AudioReader's stream on its own thread through a SourceDataLine and reports elapsed
 * play time in milliseconds. run writes each chunk it reads to the line and also copies the played
 * bytes into a side buffer; when that buffer fills, it measures a level and passes it to the
 * reader's callback. The thread shares the running and paused flags with the AudioReader and
 * synchronizes on that reader. While paused it stops the line and waits on the reader. On every
 * exit it marks the reader finished and not running, and closes the reader's stream.
 */
package com.lorromex;

import com.lorromex.common.AudioLineFactory;
import com.lorromex.common.Log;

import javax.sound.sampled.SourceDataLine;

class AudioPlayThread extends Thread {
    private SourceDataLine line;
    /**
     * Stays -1 until run records the line's starting position, so getPlayPosition returns 0 before
     * playback begins.
     */
    private long initPosition = -1;

    AudioPlayThread(AudioReader audioReader) {
        super();
        this.audioReader = audioReader;
    }

    final AudioReader audioReader;

    public long getPlayPosition() {
        if (this.initPosition == -1) {
            Log.debug("Init audio position not set yet so returning 0.");
            return 0;
        }

        // The line reports microseconds, so the value is divided by 1000 and the start offset is
        // subtracted; e.g. a line at 5,250,000 µs with initPosition 1,000 gives 5,250 - 1,000 =
        // 4,250 ms.
        return line != null ? line.getMicrosecondPosition() / 1000 - this.initPosition : 0;
    }

    @Override
    public void run() {
        try {
            line = AudioLineFactory.createLine(audioReader.format);
            line.flush();
            // The start is captured after flush, so positions are measured from this point rather
            // than from the line's own zero.
            initPosition = line != null ? line.getMicrosecondPosition() / 1000 : 0;
            byte[] buf = new byte[AudioFormatUtils.bufferSize(audioReader.format) / 2]; // audio collected for the level callback
            int cbPos = 0;
            Log.debug("Init audio position: " + initPosition);

            line.start();
            Log.debug("Audio read buffer size: " + line.getBufferSize());
            byte[] lineBuf = new byte[line.getBufferSize()];

            int read;
            while ((read = audioReader.reader.read(lineBuf)) != -1) {
                line.write(lineBuf, 0, read);
                // copy the played audio for the progress callback
                System.arraycopy(lineBuf, 0, buf, cbPos, Math.min(buf.length - cbPos, read));
                cbPos += Math.min(buf.length - cbPos, read);

                // The level is measured only when the buffer is full and a callback is set;
                // without a callback cbPos stays at buf.length and later copies are zero length.
                if (audioReader.callback != null && cbPos == buf.length) {
                    int mylevel = AudioFormatUtils.measure(buf, 0, buf.length, audioReader.format);
                    cbPos = 0;
                    audioReader.callback.onProgress(mylevel);
                }

                synchronized (audioReader) {
                    // Clearing running stops playback after the current chunk; returning here
                    // still runs finally but skips drain, so finalPosition is not set.
                    if (!audioReader.running) return;

                    if (audioReader.paused) line.stop();
                    while (audioReader.paused) {
                        Log.debug("Pausing audio play.");
                        // wait releases the reader's monitor while paused, and the loop rechecks
                        // paused after each wake-up.
                        audioReader.wait();
                        Log.debug("Un-Pausing audio play.");
                    }

                    // Restarts the line after each chunk, which resumes it after a pause.
                    line.start();
                }
            }

            Log.debug("Waiting for rest of audio to play.");
            // drain blocks until the queued audio has played, so finalPosition reflects the real
            // end.
            line.drain();
            audioReader.finalPosition = getPlayPosition();
            Log.debug("Audio finished at pos: " + audioReader.finalPosition);

        } catch (InterruptedException take) {
            Log.debug("Inturrupted audio play thread.");
            return;
        } catch (Exception exc) {
            Log.error(exc);
            return;
        } finally {
            if (line != null) {
                line.stop();
            }

            // This runs on every exit: normal end, running cleared, interruption or error.
            audioReader.finished = true;
            audioReader.running = false;

            audioReader.reader.close();
            Log.debug("Exiting audio read thread.");
        }
    }
}
