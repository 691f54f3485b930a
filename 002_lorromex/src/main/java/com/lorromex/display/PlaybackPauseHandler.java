/*
 * Action callback that toggles webcam-only mode on the recording controls, whichever button
 * triggered it.
 */
package com.lorromex.display;

class PlaybackPauseHandler implements ActionCallback
{
	final RecordingControls playback;

	PlaybackPauseHandler(RecordingControls playback)
	{
		this.playback = playback;
	}

	public void handle(DisplayItem button)
	{
		this.playback.toggleWebCamOnly();
	}
}
