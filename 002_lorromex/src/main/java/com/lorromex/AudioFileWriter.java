/*
 * Writes raw audio bytes to a temp file named from basename, appending to anything already there.
 * A new, empty file first gets the audio format followed by filler bytes, so that format plus
 * padding together take getBytesPerMillisecond(format) bytes. write then adds each chunk at the
 * channel's end. close closes the stream. deleteFile removes the file, and returns true when there
 * is nothing to delete.
 */
package com.lorromex;

import com.lorromex.common.CountingOutputStream;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class AudioFileWriter implements AudioSink {

	public static boolean deleteFile(String basename) {
		File f = TempDirectory.audioFile(basename);
		return f.exists() ? f.delete() : true;
	}

	FileOutputStream stream;
	AudioFormat format;

	public AudioFileWriter(String basename, AudioFormat format){
		this.format = format;
		File f = TempDirectory.audioFile(basename);
		
		// Despite its name, this is bytes per second, e.g. 44100 frames/s × 4-byte frames =
		// 176400; it is only logged.
		int frameRate = (int)(format.getFrameRate()*format.getFrameSize());
		Logger.info("Starting audio file writer with " + frameRate + " bytes/sec");
		try {
			stream = new FileOutputStream(f, true);
			// Puts the channel at the end of existing data so writes continue after it.
			stream.getChannel().position(stream.getChannel().size());
		}
		catch(Exception e) {
			Logger.error(e);
			throw new RuntimeException("Failed to open file for audio with name: " + basename);
		}

		// Only a file with nothing on disk gets the header; a reopened file keeps its original
		// header.
		if (f.length() == 0){
			CountingOutputStream countingOutputStream = new CountingOutputStream(stream);
			Logger.info("Adding format to tmp file.");
			AudioUtils.writeFormat(countingOutputStream, format);
			// Pad the header out with a fixed filler byte.
			byte[] bytes = new byte[(int)(AudioUtils.getBytesPerMillisecond(format) - countingOutputStream.getCount())];
			Arrays.fill(bytes, (byte) -23);
			try {
				Logger.info("Adding padding to tmp file.");
				stream.write(bytes);
			}
			catch(IOException e) {
				Logger.error(e);
				throw new RuntimeException("Failed to write padding for audioformat for name: " + basename);
			}
		}
	}

	@Override
	public void write(byte[] buffer, int len){
		try {
			// A positional write does not move the channel, so the next line advances it by len to
			// keep later writes in order.
			stream.getChannel().write(ByteBuffer.wrap(buffer, 0, len), stream.getChannel().position());
			stream.getChannel().position(stream.getChannel().position() + len);
		}
		catch(IOException e) {
			Logger.error(e);
			throw new RuntimeException("Failed to write audio bytes.");
		}
	}

	@Override
	public void close(){
		try {
			stream.close();
		}
		catch(IOException e) {
			Logger.error(e);
			throw new RuntimeException("Failed to close audio tmp file.");
		}
	}
}
