/*
 * Writes one byte per elapsed second, counting how many events fell in that second, and appends it
 * to a typed temporary file.
 */
package com.lorromex;

import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class RateFileWriter {
	FileOutputStream output;
	private int lastSecond = 0;
	private int countInSecond = 0;
	
	public RateFileWriter(String filename, String type) {
		try {
			output = new FileOutputStream(FileUtils.getTypedTmpFile(filename, type), true);
		} catch (IOException e) {
			Log.error(e);
			throw new RuntimeException("Failed to open file for type with name: " + filename, e);
		}
	}

	public void writeEvent(TimedValue event) {
		try {
			// Events must arrive in time order: events at 200, 700 and 2100 ms write 2 for second
			// 0 and 0 for the empty second 1, and leave 1 pending until close.
			// FileOutputStream.write keeps only the low 8 bits, so counts above 255 wrap.
			if (event.getTimestamp() / 1000 == lastSecond) {
				countInSecond++;
			} else {
				int newSecond = (int)(event.getTimestamp() / 1000);
				output.write(countInSecond);
				int missedSeconds = (newSecond - lastSecond - 1);
				if (missedSeconds > 0) {
					Log.info("Making up for lost sec: " + missedSeconds + " at pos: " + event.getTimestamp());
				}
				while (missedSeconds-- > 0) {
					output.write(0);
				}
				
				lastSecond = (int)(event.getTimestamp() / 1000);
				countInSecond = 1;
			}
		} catch (IOException e) {
			Log.error(e);
			throw new RuntimeException("Failed to write rate");
		}
	}

	public void close() {
		try {
			if (output != null) {
				// Writes the pending count of the last second, which no later event has flushed.
				if (countInSecond > 0) {
					output.write(countInSecond);
				}
				output.close();
			}
		} catch (IOException e) {
			Log.error(e);
			throw new RuntimeException("Failed to close tmp rate file.");
		}
	}
}
