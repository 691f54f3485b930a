/*
 * Switches annotation mode off on a CaptureSession. It may delete one mark, resets the session's
 * annotation fields, and removes and disposes the annotation window. It then passes the status
 * display's state to CaptureSession.access$6400.
 */
package com.lorromex.capture;

import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.display.ScreencastFrameDisplay.State;

class AnnotationTurnOffTask implements Runnable {
	final CaptureSession owner;

	AnnotationTurnOffTask(final CaptureSession session) {
		owner = session;
	}

	public void run() {
		// Only a mark at exactly playbackStart+1 is removed; the log ties such a mark to a pause.
		// The commit keeps the removal.
		if (owner.markFrame == owner.playbackStart+1) {
			final Mark markToRemove = owner.annotationContainer.getMarkPositions().findMark(owner.markFrame);
			if (markToRemove != null) {
				Log.debug("Deleting mark that was created during pause since they are turning off annotations. (pos: "+owner.markFrame+")");
				owner.annotationContainer.getMarkPositions().removeMark(markToRemove);
				owner.annotationContainer.getMarkPositions().commit();
			}
		}
		owner.usingCustomImage = false;
		owner.markFrame = -1;

		owner.annotationWindow.setActive(false);
		// The window is removed from the frame display before it is disposed and the fields are
		// nulled.
		owner.frameDisplay.removeWindow(owner.annotationWindow);
		owner.annotationWindow.dispose();
		owner.annotationWindow = null;
		owner.annotationContainer = null;
		CaptureSession.access$6400(owner, (State)owner.statusDisplay.getState());
	}
}
