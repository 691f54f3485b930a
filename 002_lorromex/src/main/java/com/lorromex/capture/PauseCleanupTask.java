/*
 * Turns annotation mode off for a capture session. It deletes the mark made during the pause,
 * detaches and closes the tool window, and clears the annotation fields. It then reapplies the
 * display's current state.
 */
package com.lorromex.capture;

import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.display.ScreencastFrameDisplay;

class PauseCleanupTask implements Runnable
{
    final CaptureSession captureSession;

    PauseCleanupTask(CaptureSession captureSession)
    {
        this.captureSession = captureSession;
    }

    public void run()
    {
        // A mark at pausePosition + 1 is the one made while paused: a pause at 4000 gives mark
        // 4001, which is removed and the positions saved.
        if(captureSession.annotationMarkPos == captureSession.pausePosition + 1L)
        {
            MarkPositions.Mark mark = captureSession.annotationContainer.getDrawPositions().findMark(captureSession.annotationMarkPos);
            if(mark != null)
            {
                Logger.log("Deleting mark that was created during pause since they are turning off annotations. (pos: " + captureSession.annotationMarkPos + ")");
                captureSession.annotationContainer.getDrawPositions().removeMark(mark);
                captureSession.annotationContainer.getDrawPositions().save();
            }
        }
        captureSession.annotating = false;
        captureSession.annotationMarkPos = -1L;
        // The tool window is deactivated and removed from the panel before being closed; nulling
        // the field afterwards means later code sees no tool window.
        captureSession.toolWindow.setActive(false);
        captureSession.mainPanel.remove(captureSession.toolWindow);
        captureSession.toolWindow.close();
        captureSession.toolWindow = null;
        captureSession.annotationContainer = null;
        CaptureSession.applyState(captureSession, (ScreencastFrameDisplay.State)captureSession.display.getState());
    }
}
