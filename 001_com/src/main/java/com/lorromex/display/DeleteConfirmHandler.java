/*
 * Handles a delete button press. It pauses the webcam controller and may ask for confirmation in a
 * dialog whose message, button labels and default choice come from settings under the button's
 * key. If the user confirms, or no dialog is shown, it clears the captured content, resets the
 * control bar's start and end times to 0 and sends that time to each updater. It stops recording
 * only when the pressed button's type is CancelButton.
 */
package com.lorromex.display;

import java.awt.Frame;
import java.awt.Point;
import java.util.List;

import javax.swing.JOptionPane;

import com.lorromex.common.ProgressListener;

class DeleteConfirmHandler implements ButtonAction {

	final ToolbarButton button;
	final ControlBar controlBar;

	DeleteConfirmHandler(ControlBar controlBar, ToolbarButton button) {
		this.controlBar = controlBar;
		this.button = button;
	}

	@Override
	public void onAction(ToolbarButton pressed) {
		controlBar.webCamController.setActive(false);
		String message = controlBar.settings.getText(button.getKey() + ".msg", new String[0]);
		String deleteLabel = controlBar.settings.getText(button.getKey() + ".delete", new String[0]);
		String cancelLabel = controlBar.settings.getText(button.getKey() + ".cancel", new String[0]);
		String defaultChoice = controlBar.settings.getAttribute(button.getKey(), "default", "delete");
		// If any of these three values is null, no dialog is shown and the clear below runs
		// without asking.
		if (message != null && defaultChoice != null && cancelLabel != null) {
			Point location = controlBar.window.getWindowLocation();
			location.translate(controlBar.window.getWindowSize().width / 2,
					controlBar.window.getWindowSize().height / 2);
			// An invisible, undecorated, always-on-top frame placed at the centre of the control
			// bar window owns the dialog, so the dialog opens there and on top.
			Frame frame = new Frame();
			frame.setAlwaysOnTop(true);
			frame.setResizable(false);
			frame.setUndecorated(true);
			frame.setLocation(location);
			frame.setVisible(true);
			try {
				// Only option 0 (delete) goes on to the clear. Cancel, or closing the dialog (-1),
				// turns the webcam back on and leaves everything as it was.
				if (JOptionPane.showOptionDialog(frame, message, "",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null,
						new String[] { deleteLabel, cancelLabel },
						defaultChoice.equals("delete") ? deleteLabel : cancelLabel) != 0) {
					controlBar.webCamController.setActive(true);
					return;
				}
			} finally {
				frame.setVisible(false);
				frame.dispose();
			}
		}

		controlBar.webCamController.clear();
		controlBar.startTime = 0L;
		controlBar.endTime = 0L;
		for (ProgressListener listener : (List<ProgressListener>) controlBar.updaters) {
			listener.onTimeChanged(controlBar.startTime);
		}
		// The type is compared without regard to case.
		if (pressed.getType().equalsIgnoreCase("CancelButton")) {
			controlBar.stopRecording();
		}
	}

}
