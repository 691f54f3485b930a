/*
 * Builds and controls playback of one capture. run loads the capture as ModifiedMedia and passes
 * it through the shared FrameDecorator and a ForwardingMediaSource. It then creates a ModPlayback
 * wired to a PlaybackProgressListener and the caller's PlaybackListener, and posts the first frame
 * notice on the event thread. Until run has built the player, getTrimStart returns 0 and stop does
 * nothing.
 */
package com.lorromex.capture.tasks;

import com.lorromex.ForwardingMediaSource;
import com.lorromex.StreamInfo;
import com.lorromex.capture.ModPlayback;
import com.lorromex.common.Logger;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.modify.ModifiedMedia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;

/**
 * Builds playback of a capture on run; the setters only affect the player if they are called
 * before run, except the cursor and click flags, which also update a player that already exists.
 */
public class PlaybackTask implements PlaybackControl, Runnable
{
	/**
	 * The decorator is shared by every PlaybackTask; when it is null, the media goes to the player
	 * undecorated.
	 */
	private static FrameDecorator decorator = new ScaledFrameDecorator();
	private String captureId;
	private Container container;
	private FrameDisplayProperties display;
	PlaybackListener callback;
	ModPlayback recorder;	
	/**
	 * Null means run uses the capture's own size.
	 */
	private Dimension size = null;
	/**
	 * true fills the size; false is passed on as preserve-aspect-ratio.
	 */
	private boolean stretch = true;
	private boolean cursorVisible;
	private boolean clickVisible;
	private Color background = Color.BLACK;
	private boolean smooth = false;
	/**
	 * This is set in run before wrapFrame is called, so wrapFrame sees it.
	 */
	ForwardingMediaSource frame;
	private ModifiedMedia editor;

	public PlaybackTask(String captureId, Container container, FrameDisplayProperties display, PlaybackListener callback)
	{
		this.captureId = captureId;
		this.container = container;
		this.display = display;
		this.callback = callback;
	}

	public PlaybackTask setCursorVisible(boolean visible)
	{
		cursorVisible = visible;

		// Before run, or before the player has an image container, only the flag is stored, and
		// run passes it on when it creates the player.
		if (this.recorder != null && recorder.getImageContainer() != null)
		{
			recorder.getImageContainer().setCursorVisible(this.cursorVisible);
		}
		return this;
	}

	public PlaybackTask setClickVisible(boolean visible)
	{
		clickVisible = visible;

		if (this.recorder != null && recorder.getImageContainer() != null)
		{
			recorder.getImageContainer().setClickVisible(this.clickVisible);
		}
		return this;
	}

	public PlaybackTask setSize(Dimension size)
	{
		this.size = size;
		return this;
	}

	public PlaybackTask setStretch(boolean stretch)
	{
		this.stretch = stretch;
		return this;
	}

	public PlaybackTask setBackground(Color background)
	{
		this.background = background;
		return this;
	}

	public PlaybackTask setSmooth(boolean smooth)
	{
		this.smooth = smooth;
		return this;
	}

	public long getTrimStart()
	{
		if (this.recorder == null)
		{
			Logger.warn("Asking for trim start but playback is null.");
			return 0L;
		}
		return this.recorder.getLeadingSkipMS();
	}

	public void stop()
	{
		if (this.recorder == null)
		{
			Logger.log((Object) "Ignoring stop since playback is null.");
			return;
		}
		this.recorder.stopPlayback();
	}

	public void run()
	{
		try
		{
			this.editor = new ModifiedMedia(this.captureId);
			if (this.size == null) size = editor.getSize();

			StreamInfo frameSrc = editor;
			if (decorator != null) {
				frameSrc = decorator.decorateFrame(editor, size, !stretch, background, smooth);
			}		
			frame = new ForwardingMediaSource(frameSrc);
			StreamInfo formatSrc = frame;

			if (PlaybackTask.decorator != null) {
				formatSrc = PlaybackTask.decorator.wrapFrame(this);
			}
			// Playback starts at position 0, with the cursor and click flags as they are set at
			// this point.
			this.recorder = new ModPlayback(this.captureId, editor.getBaseName(), formatSrc, this.container, this.display, 0L, this.cursorVisible, this.clickVisible, new PlaybackProgressListener(this));
			this.recorder.setController(this.callback);
			// The initial time update goes out on the event thread, after the player is set up
			// there; waiting for it, the task hears a failure on that thread and reports it.
			EventQueue.invokeAndWait(new ProgressNotifier(this));
		} catch (Exception ex) {
			Logger.error(ex);
			// An error from any step is reported once to the callback, when one was given.
			if (this.callback != null) this.callback.onError();
		}
	}
}
