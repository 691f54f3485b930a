/*
 * Action callback that seeks forward to the next whole second within the controls' range, doing
 * nothing when the range is empty or inverted.
 */
package com.lorromex.display;

class SeekForwardHandler implements ActionCallback
{
	final RecordingControls playback;

	SeekForwardHandler(RecordingControls playback)
	{
		this.playback = playback;
	}

	public void handle(DisplayItem button)
	{
		if(this.playback.rangeStart >= this.playback.rangeEnd)
        {
            return;
        }

		// jump to the start of the next whole second
		long newTime = (this.playback.rangeStart / 1000 + 1) * 1000;
		// e.g. rangeStart 2500 gives 3000; with rangeEnd 2800 the target is capped to 2800.
		if(newTime > this.playback.rangeEnd)
        {
            newTime = this.playback.rangeEnd;
        }

		this.playback.recorder.seek(newTime,false,this.playback.listener);
	}
}
