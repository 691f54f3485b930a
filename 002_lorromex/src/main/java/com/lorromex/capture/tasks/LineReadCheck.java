/*
 * Probes a TargetDataLine on its own thread for MicScanner.hasAudio. It starts the line, tries one
 * 2-byte read and sets audioFound when anything arrives, then stops and flushes the line and
 * notifies the waiter. Because the read can block, the waiter bounds it with a timeout. On an
 * exception no notify is sent, and the waiter simply times out.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.TargetDataLine;

class LineReadCheck implements Runnable
{
	final TargetDataLine line;
	final AtomicBoolean audioFound;
	final MicScanner scanner;

	LineReadCheck(MicScanner scanner, TargetDataLine line, AtomicBoolean audioFound)
	{
		this.scanner = scanner;
		this.line = line;
		this.audioFound = audioFound;
	}

	public void run()
	{
		try
		{
			Logger.log((Object) ("Starting target data line: " + line));
			this.line.start();

			byte[] bytes = new byte[2];
			int val = this.line.read(bytes, 0, bytes.length);
			if (val > 0)
			{
				Logger.log((Object) "Was able to read bytes so returning this as ok without checking levels");
				this.audioFound.set(true);
			} else
			{
				Logger.log((Object) "Nothing read from line so failing.");
			}

			this.line.stop();
			this.line.flush();
			
			synchronized(this.audioFound) {
				this.audioFound.notify();
			}
		}
		catch (Exception ex)
		{
			Logger.log((Object) "Ignoring line after exception.");
			Logger.error(ex);
		}
	}
}
