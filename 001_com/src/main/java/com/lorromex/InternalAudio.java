/*
 * Decides whether internal audio capture is available, opens a native line for it, and manages a
 * companion file named by appending ".ia" to a recording's name. For reading, the main file is
 * paired with that companion when it exists, and otherwise opened alone. For writing, a companion
 * writer is wrapped in a TimedAudioSource together with the main file's current size.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;

public class InternalAudio {
	
	static boolean enabled = true;

	public static boolean isInternalAudioSupported() {
		// Requires Windows and a version string that parses to a number greater than 5.1, so
		// version 5.1 itself is rejected.
		return OsUtil.isWindows() && Double.valueOf(OsUtil.getOsVersion()) > 5.1;
	}

	public static TargetDataLine createDefaultLine() {
		// The default format is 44.1 kHz, 16-bit, mono, signed and little-endian.
		return createLine(new AudioFormat(44100, 16, 1, true, false));
	}

	public static TargetDataLine createLine(AudioFormat fmt) {
		// Returns null instead of throwing when the platform is unsupported or the line cannot be
		// opened, so callers must check for null.
		if (!isInternalAudioSupported()) {
			return null;
		}

		try {
			TargetDataLine line = new NativeAudioLine("Internal Audio", fmt);
			line.open(fmt);
			return line;
		} catch (LineUnavailableException ex) {
			Log.debug((Object) "Failed to get internal audio line.");
		}

		return null;
	}

	public static boolean hasInternalAudio(String name) {
		return AudioFileReader.fileExists(name + ".ia");
	}

	public static void deleteInternalAudio(String name) {
		AudioFileWriter.deleteFile(name + ".ia");
	}

	public static AudioSource openAudio(String name, long position) {
		if (hasInternalAudio(name)) {
			// Both readers are opened at the same position, so the main and internal streams start
			// aligned.
			return new PairedAudioSource(new AudioFileReader(name, position),
					new AudioFileReader(name + ".ia", position));
		} else {
			// No internal audio file, just open the main one
			return new AudioFileReader(name, position);
		}
	}

	public static void setEnabled(boolean b) {		
		enabled = b;
		
	}

	public static AudioSink openAudioStream(String name, AudioFormat format) {

		// The main file's size in bytes before writing starts, or 0 when it does not exist.
		long cutoff = AudioFileReader.getFileSize(name);

		InternalAudioFile audio = new InternalAudioFile(name + ".ia", format);

		return new TimedAudioSource(cutoff, name, audio);
	}

}
