/*
 * Appends raw audio bytes to a temporary file that starts with a fixed-size format header. The
 * constructor opens the file in append mode and writes the header only when the file is empty, so
 * reopening an existing file continues after its earlier audio. writeAudio then adds data, and
 * finish closes the stream.
 */
package com.lorromex;

import com.lorromex.common.CountingOutputStream;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class AudioFileWriter implements AudioSink {

	FileOutputStream output;
	AudioFormat format;
	
	public static boolean deleteFile(String filename) {
		File audioFile = FileUtils.getTmpFile(filename);
		
		// Returns true when the file is already absent or was removed.
		return !audioFile.exists() || audioFile.delete();
	}

	public AudioFileWriter(String filename, AudioFormat format) {
		this.format = format;
		
		File audioFile = FileUtils.getTmpFile(filename);
		
		// This value is only logged: 44100 frames per second of 4-byte frames gives 176400.
		int bytesPerSecond = (int)(format.getFrameSize() * format.getFrameRate());
		
		Log.info("Starting audio file writer with " + bytesPerSecond + " bytes/sec");
		
		try {
			output = new FileOutputStream(audioFile, true);
			output.getChannel().position(output.getChannel().size());
		} catch (Exception e) {
			Log.error(e);
			throw new RuntimeException("Failed to open file for audio with name: " + filename);
		}
		
		if (audioFile.length() == 0) {
			CountingOutputStream counter = new CountingOutputStream(output);
			
			Log.info("Adding format to tmp file.");
			AudioFormatUtils.writeFormat(counter, format);
			
			// pad the format header up to its fixed size
			byte[] padding = new byte[(int)(AudioFormatUtils.getHeaderSize(format) - counter.getCount())];
			// A fixed fill byte pads the header so that audio always begins at getHeaderSize; this
			// assumes writeFormat wrote no more than that size, since otherwise the array length
			// would be negative.
			Arrays.fill(padding, (byte)233);
			try {
				Log.info("Adding padding to tmp file.");
				output.write(padding);
			} catch (IOException e) {
				Log.error(e);
				throw new RuntimeException("Failed to write padding for audioformat for name: " + filename);
			}
		}
	}

	public void writeAudio(byte[] audioData, int numSamples) {
		try {
			// A positional FileChannel write does not move the channel, so the next line advances
			// it explicitly; numSamples is used here as a byte count.
			output.getChannel().write(ByteBuffer.wrap(audioData, 0, numSamples), output.getChannel().position());
			output.getChannel().position(output.getChannel().position() + numSamples);
		} catch (IOException e) {
			Log.error(e);
			throw new RuntimeException("Failed to write audio bytes.");
		}
	}
	
	public void finish() {
		try {
			output.close();
		} catch (IOException e) {
			Log.error(e);
			throw new RuntimeException("Failed to close audio tmp file.");
		}
	}


}
