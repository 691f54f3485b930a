/*
 * Forwards audio to another sink, aligning it once with a file at audioPath. On the first write
 * with padding enabled, data is dropped while that file is no larger than startMs bytes; once it
 * is larger, the difference is written as zero bytes before the samples. Every later write goes
 * straight through.
 */
package com.lorromex;

import com.lorromex.common.Logger;

final class PaddingAudioSink implements AudioSink {
    boolean needsPadding;
    final long startMs;
    final String audioPath;
    final AudioSink sink;

    PaddingAudioSink(long deviceId, String path, AudioSink sink) {
        this.startMs = deviceId;
        this.audioPath = path;
        this.sink = sink;
        needsPadding = AudioUtil.enabled;
	}

    @Override
    public void write(byte[] samples, int count) {
        if (needsPadding) {
			// A value of 0 or below skips the size check and just turns padding off.
			if (startMs > 0) {
        		long fileSize = AudioFileReader.getFileSize(audioPath);
                if (fileSize <= startMs) {
                    Logger.info("Dropping internal audio bytes since real audio isn't written yet.");
					return;
				} else {
                    // Example: a 48000-byte file with startMs 32000 writes 16000 zero bytes first.
                    int padding = (int) (fileSize - startMs);
                    Logger.info("Padding internal audio bytes since real audio is has written: " + padding);
                    byte[] paddingSamples = new byte[padding];
                    sink.write(paddingSamples, padding);
				}
			} else {
                Logger.info("No padding internal audio bytes since real audio started at 0.");
			}
            // Dropped writes return before reaching this line, so the size check repeats on the
            // next call until padding happens once.
            needsPadding = false;
		}
        sink.write(samples, count);
	}

    @Override
    public void close() {
        sink.close();
	}

}
