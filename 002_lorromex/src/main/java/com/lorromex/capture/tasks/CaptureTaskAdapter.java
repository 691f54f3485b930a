/*
 * Ties a CaptureMarker to the RecordingTask it was created for, with no other state.
 */
package com.lorromex.capture.tasks;

import com.lorromex.capture.CaptureMarker;

class CaptureTaskAdapter implements CaptureMarker
{
	final RecordingTask owner;

	CaptureTaskAdapter(RecordingTask owner)
	{
		this.owner = owner;
	}
}
