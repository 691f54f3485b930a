/*
 * Receives each mic the scan finds with audio, followed by one completion call.
 */
package com.lorromex.capture.tasks;

public interface MicResultListener
{
	public void onMicFound(String name, int volumePercent);

	public void onScanComplete();
}
