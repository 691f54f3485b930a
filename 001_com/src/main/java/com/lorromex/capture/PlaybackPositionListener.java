/*
 * Sits between the PlaybackSession and the outside listener. Each time change goes to
 * session.currentPosition, the controller's clock, then the delegate. After a save or discard, it
 * arms the controller's skipNextSeek and resumeAfterSeek flags.
 */
package com.lorromex.capture;

import com.lorromex.common.ProgressListener;

class PlaybackPositionListener implements ProgressListener {
	final PlaybackController owner;
	final ProgressListener delegate;

	PlaybackPositionListener(final PlaybackController controller, final ProgressListener listener) {
		this.owner = controller;
		this.delegate = listener;
	}

	public void onTimeChanged(final long newTime) {
		owner.session.currentPosition = newTime;
		owner.clock.onTimeChanged(newTime);
		delegate.onTimeChanged(newTime);
	}

	public void onSaveOrDiscard(final boolean wasSave) {
		owner.clock.onSaveOrDiscard(wasSave);
		delegate.onSaveOrDiscard(wasSave);
		owner.skipNextSeek = true;
		owner.resumeAfterSeek = true;
	}
}
