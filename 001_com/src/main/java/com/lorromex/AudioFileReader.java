package com.lorromex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import com.lorromex.common.CountingInputStream;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;

/**
 * Reads audio from a raw file with padding.<br>
 * <br>
 * The padding after the header is skipped upon reading.
 * 
 * @see AudioFormatUtils#getBlockSize(AudioFormat)
 */
public class AudioFileReader implements AudioSource {

	FileInputStream fileStream;

	AudioFormat format;

	/**
	 * Opens an audio file reader.
	 * 
	 * @param name
	 *            The name of the file from which to read. Its padding is
	 *            discarded.
	 * @param startPosition
	 *            The position to seek to after the padding.
	 */
	public AudioFileReader(String name, long startPosition) {
		File audioFile;
		try {
			audioFile = FileUtils.getFile(name);
			fileStream = new FileInputStream(audioFile);
		} catch (FileNotFoundException ex) {
			throw new RuntimeException(
					"Failed to open file for audio with name: " + name, ex);
		}

		CountingInputStream counter = new CountingInputStream(fileStream);
		format = AudioFormatUtils.readHeader(counter);

		final double intendedPadding = AudioFormatUtils.getBlockSize(format);
		final long readSoFar = counter.getCount();

		// Pads the header to one block; the padding length is the block size minus the header
		// bytes already read.
		byte[] padding = new byte[(int) (intendedPadding - readSoFar)];

		try {
			fileStream.read(padding);
			boolean allSomePadding = true;
			for (byte b : padding) {
				if (b != (byte) 0xe9) {
					allSomePadding = false;
					break;
				}
			}

			// If the bytes are not all padding the file has none, so the stream is moved back to
			// just after the header.
			if (!allSomePadding) {
				Log.debug((Object) ("Failed to read padding so moving file pointer back for name: "
						+ name));
				fileStream.getChannel().position(counter.getCount());
			}
		} catch (IOException ex) {
			Log.logException(ex);
			throw new RuntimeException(
					"Failed to read padding for audio with name: " + name);
		}

		seekTo(startPosition);
	}

	public static boolean fileExists(String name) {
		return FileUtils.getFile(name).exists();
	}

	public static long getFileSize(String name) {
		return fileExists(name) ? FileUtils.getFile(name).length() : 0;
	}

	public static long getFrameCount(String fileName) {
		if (!fileExists(fileName))
			return 0;

		try {

			AudioFileReader check = new AudioFileReader(fileName, 0);
			// The remaining bytes after the header and padding, divided by the block size, give
			// the frame count.
			long cutOff = check.fileStream.getChannel().size()
					- check.fileStream.getChannel().position();

			long splitFrames = (long) (cutOff / AudioFormatUtils
					.getBlockSize(check.getFormat()));
			check.close();
			return splitFrames;
		} catch (IOException e) {
			throw new RuntimeException(
					"Failed to get length of audio file: " + fileName, e);
		}
	}

	public static AudioFormat readFormat(String name) {
		if (!fileExists(name))
			return null;

		AudioFileReader reader = new AudioFileReader(name, 0);
		try {
			return reader.getFormat();
		} finally {
			reader.close();
		}
	}

	/**
	 * Truncates the file right after the given frame position, keeping the header.
	 */
	public static void truncateAudio(String filename, long positionOfCut)
			throws IOException {
		AudioFileReader check = new AudioFileReader(filename, positionOfCut);
		long cutOff = check.fileStream.getChannel().position();

		Log.debug((Object) ("Truncating audio after this position: "
				+ positionOfCut));

		check.close();

		// Opened in append mode so the file is not emptied before truncation.
		FileOutputStream raf = new FileOutputStream(FileUtils.getFile(filename),
				true);
		raf.getChannel().truncate(cutOff);
		raf.close();

	}

	/**
	 * Reads audio into the array and returns the number of bytes read.
	 */
	@Override
	public int read(byte[] data) {
		try {
			return fileStream.read(data);
		} catch (Exception ae) {
			throw new RuntimeException("Failed to read audio.", ae);
		}
	}

	/**
	 * Returns the audio file's format.
	 */
	@Override
	public AudioFormat getFormat() {
		return format;
	}

	/**
	 * Closes the underlying file.
	 */
	public void close() {
		try {
			fileStream.close();
		} catch (IOException ex) {
			Log.logException(ex);
		}
	}

	private void seekTo(long pos) {
		if (pos <= 0) {
			return;
		}

		// Converts the frame count to bytes; an odd result is moved back one byte to stay on a
		// 16-bit sample boundary.
		long seekTo = (long) (pos * AudioFormatUtils.getBlockSize(format));

		if (seekTo % 2 != 0) {
			// Move it back by one so that next samples are on correct
			// boundary
			seekTo--;
		}

		try {
			long skipped = fileStream.skip(seekTo);
			// A short skip means the file ends before the position and is an error.
			if (skipped != seekTo) {
				throw new RuntimeException(
						"Failed to seek to where we wanted by this many: "
								+ (seekTo - skipped));
			}
		} catch (IOException e) {
			throw new RuntimeException("Failed to seek to where we want.", e);
		}
	}

}
